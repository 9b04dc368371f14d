// Stand-in for an RxAndroidBle component built from the client state (obfuscated Q7.m_2).
package Q7;

import V7.f_2;

public final class m_2 {
    public final f_2 a;

    public m_2(f_2 state) {
        this.a = state;
    }
}
