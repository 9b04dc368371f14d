// Stand-in for Retrofit's CallAdapter (obfuscated as Oa.e_2); only used as a type here.
package Oa;

public interface e_2 {
}
