// Stand-in for outside code the obfuscator merged into BisScanCallback (library not identified): what a
// scan started through ScanManager looks for.
package request;

public class ScanRequest {
}
