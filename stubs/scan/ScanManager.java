// Stand-in for outside code the obfuscator merged into BisScanCallback (library not identified): the
// owner of a scanner that a deferred call starts.
package scan;

import request.ScanRequest;

public class ScanManager {
    public Scanner scanner;

    public interface Scanner {
        void startScan(ScanRequest request, int mode, boolean restart);
    }
}
