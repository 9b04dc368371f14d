// Stand-in for an RxJava operator (obfuscated j9.f_2) whose field c holds the user function the
// operator's observer applies (a Consumer, or a captured value holder).
package j9;

public class f_2 {
    public final Object c;

    public f_2(Object c) {
        this.c = c;
    }
}
