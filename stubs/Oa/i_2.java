// Stand-in for Retrofit's Converter.Factory as the code calls it (obfuscated as Oa.i_2).
package Oa;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public interface i_2 {
    /** requestBodyConverter(type) */
    j a(Type type);

    /** responseBodyConverter(type, annotations, retrofit) */
    j b(Type type, Annotation[] annotations, Object retrofit);
}
