// Stand-in for Retrofit's Converter (obfuscated as Oa.j); only used as a type here.
package Oa;

public interface j {
}
