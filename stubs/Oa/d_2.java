// Stand-in for Retrofit's CallAdapter.Factory as the code calls it (obfuscated as Oa.d_2).
package Oa;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public interface d_2 {
    /** get(returnType, annotations) */
    e_2 a(Type returnType, Annotation[] annotations);
}
