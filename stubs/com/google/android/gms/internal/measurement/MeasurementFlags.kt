// Stand-ins for Play services measurement's feature-flag classes (obfuscated g3_2, i3_2, T3, V3_2, A3_2,
// ... in com.google.android.gms.internal.measurement; no registry serves them): each flag group is an
// object of flags, reached through a holder whose supplier gives that object (Suppliers.ofInstance).
// A flag's b() is its value: its default, as no Phenotype server overrides it here.
package com.google.android.gms.internal.measurement

/** A feature flag (PhenotypeFlag) and its value. */
class zzhu(private val value: Any) {
    fun b(): Any = value
}

/** Suppliers.ofInstance: a holds the instance that get() gives. */
class zzmv(@JvmField val a: Any) {
    fun get(): Any = a
}

// Flag groups (the feature's interface and the object of its flags).
interface z3_2
object A3_2 : z3_2 { @JvmField val a = zzhu(false); @JvmField val b = zzhu(false) }
interface O3_2
object P3_2 : O3_2 { @JvmField val a = zzhu(false) }
interface w3_2
object x3_2 : w3_2 { @JvmField val a = zzhu(false); @JvmField val b = zzhu(false) }
interface q3_2
object r3_2 : q3_2 { @JvmField val a = zzhu(false) }
interface X3_2
object Y3_2 : X3_2 { @JvmField val a = zzhu(false) }
object i3_2 {
    @JvmField val a = zzhu(0L); @JvmField val c = zzhu(false); @JvmField val v = zzhu(0L)
    @JvmField val n0 = zzhu(0L); @JvmField val W = zzhu(0L); @JvmField val m0 = zzhu(0L)
}
object V3_2 { @JvmField val b = zzhu(false); @JvmField val f = zzhu(false); @JvmField val g = zzhu(false) }
object c3_2 { @JvmField val a = zzhu(false) }
object t4_2 { @JvmField val a = zzhu(false) }
object k4_2 { @JvmField val a = zzhu(false) }

// Holders: b is the holder's one instance; a its supplier, or get() the flags object.
class g3_2 { private val a = zzmv(i3_2); fun get(): Any = a.get(); companion object { @JvmField val b = g3_2() } }
class T3 { private val a = zzmv(V3_2); fun get(): Any = a.get(); companion object { @JvmField val b = T3() } }
class y3_2 { @JvmField val a = zzmv(A3_2); companion object { @JvmField val b = y3_2() } }
class N3_2 { @JvmField val a = zzmv(P3_2); companion object { @JvmField val b = N3_2() } }
class v3_2 { @JvmField val a = zzmv(x3_2); companion object { @JvmField val b = v3_2() } }
class p3_2 { @JvmField val a = zzmv(r3_2); companion object { @JvmField val b = p3_2() } }
class W3_2 { @JvmField val a = zzmv(Y3_2); companion object { @JvmField val b = W3_2() } }
