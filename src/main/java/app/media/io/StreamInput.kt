/*
 * Works in one of two modes, depending on how it is built. Built with kind 2, it is a growable bit
 * set stored as a chain of 64-bit buckets linked through delegate. Otherwise it adapts a delegate,
 * forwarding reads, seeks and output calls and shifting reported positions by the value in
 * position. recordError reuses the same two fields to hold an exception and its deadline. Which
 * methods a caller uses decides what position and delegate mean, and each forwarding method casts
 * delegate, throwing when it holds another type.
 */
package app.media.io

import android.os.SystemClock
import java.util.concurrent.atomic.AtomicLong

class StreamInput : C0.k_2,
    O4.f_2,
    T0.o_2,
    T0.p_2 {
    @JvmField
    val kind: Int
    @JvmField
    var delegate: Any?
    @JvmField
    var position: Long

    /**
     * The first two constructors store the same three values and differ only in parameter order.
     */
    constructor(initialValue: Long, o: Any?, id: Int) {
        kind = id
        this.position = initialValue
        this.delegate = o
    }

    constructor(o: Any?, initialValue: Long, id: Int) {
        kind = id
        this.delegate = o
        this.position = initialValue
    }

    constructor(wrapped: u4.a_2) {
        kind = 4
        q4.D_2.h(wrapped)
        this.delegate = wrapped
        this.position = 0L
    }

    constructor(source: Ja.F_2) {
        kind = 8
        this.delegate = source
        this.position = 262144L
    }

    /**
     * offset must not exceed input.d, and that comparison is passed to v0.a_2.d; position then
     * becomes a base subtracted from the input's offsets, so with input.d at 1000 and offset 200,
     * getPosition returns 800.
     */
    constructor(input: T0.k_2, offset: Long) {
        kind = 6
        this.delegate = input
        v0.a_2.d(input.d >= offset)
        this.position = offset
    }

    constructor(id: Int) {
        kind = id
        this.position = 0L
        this.delegate = null
        when (kind) {
            2 -> this.position = 0L
        }
    }

    // In kind 2, position holds 64 bits and delegate chains to the next 64.

    fun clearBit(index: Int) {
        // Clearing past the end of the chain does nothing, because no bucket is created for a bit
        // that is already zero.
        if (index >= 64) {
            val child = delegate as StreamInput?
            child?.clearBit(index - 64)
            return
        }
        this.position = (1L shl index).inv() and this.position
    }

    /**
     * Counts the set bits below index across the chain; for position 0b1011 and index 2 the mask
     * is 0b11, so the result is 2. With no child, any index of 64 or more counts the whole bucket.
     */
    fun countBitsBefore(index: Int): Int {
        val child = delegate as StreamInput?
        return if (child == null) {
            if (index >= 64) {
                java.lang.Long.bitCount(this.position)
            } else {
                java.lang.Long.bitCount(((1L shl index) - 1) and this.position)
            }
        } else if (index < 64) {
            java.lang.Long.bitCount(((1L shl index) - 1) and this.position)
        } else {
            child.countBitsBefore(index - 64) + java.lang.Long.bitCount(this.position)
        }
    }

    fun ensureChild() {
        val child = delegate as StreamInput?
        if (child == null) {
            delegate = StreamInput(2)
        }
    }

    /**
     * Reading past the chain appends empty buckets as a side effect, so a read at index 200 leaves
     * three child buckets behind.
     */
    fun getBit(index: Int): Boolean {
        if (index >= 64) {
            ensureChild()
            val child = delegate as StreamInput
            return child.getBit(index - 64)
        }
        return (this.position and (1L shl index)) != 0L
    }

    /**
     * Shifts the bits at and above index up one place, then writes value at index. For position
     * 0b101 and index 1, the upper part 0b100 becomes 0b1000 and the lower 0b1 is kept, giving
     * 0b1001; a true value then makes it 0b1011.
     */
    fun insertBit(index: Int, value: Boolean) {
        if (index >= 64) {
            ensureChild()
            val child = delegate as StreamInput
            child.insertBit(index - 64, value)
            return
        }
        val current = this.position
        // The top bit is shifted out and carried into the next bucket.
        val carry = current and Long.MIN_VALUE != 0L
        val lowerMask = (1L shl index) - 1
        this.position = (((current and lowerMask.inv()) shl 1) or (current and lowerMask))
        if (value) {
            setBit(index)
        } else {
            clearBit(index)
        }
        // An existing child also takes an insert at 0 when there is no carry, so every later
        // bucket shifts up by one as well.
        if (carry || delegate as StreamInput? != null) {
            ensureChild()
            val child = delegate as StreamInput
            child.insertBit(0, carry)
        }
    }

    /**
     * Removes the bit at index, shifts higher bits down one place, and returns whether that bit
     * was set. For position 0b1101 and index 2, the cleared value is 0b1001, the upper part 0b1000
     * rotates to 0b100, and with the kept 0b01 the result is 0b101.
     */
    fun removeBit(index: Int): Boolean {
        if (index >= 64) {
            ensureChild()
            val child = delegate as StreamInput
            return child.removeBit(index - 64)
        }
        val bit = 1L shl index
        val current = this.position
        val wasSet = (current and bit) != 0L
        val cleared = current and bit.inv()
        this.position = cleared
        val lowerMask = bit - 1
        // Because the bit at index was cleared and the lower bits are masked out, the rotation
        // always moves a zero into bit 63, which the child's bit 0 may then fill.
        this.position = (cleared and lowerMask) or java.lang.Long.rotateRight(lowerMask.inv() and cleared, 1)
        val child = delegate as StreamInput?
        if (child != null) {
            if (child.getBit(0)) {
                setBit(63)
            }
            val child2 = delegate as StreamInput
            // The child then drops its own bit 0, pulling the rest of the chain down by one; the
            // chain never shrinks, so emptied buckets remain.
            child2.removeBit(0)
        }
        return wasSet
    }

    fun clearAll() {
        this.position = 0L
        val child = delegate as StreamInput?
        child?.clearAll()
    }

    fun setBit(index: Int) {
        if (index >= 64) {
            ensureChild()
            val child = delegate as StreamInput
            child.setBit(index - 64)
            return
        }
        this.position = (1L shl index) or this.position
    }

    // Collects exceptions and throws them once 100 ms have passed since the first one.
    fun recordError(exception: Exception) {
        // position holds the deadline and delegate the stored exception. A first call never
        // throws, because its deadline lies 100 ms ahead. Once the deadline is reached, only the
        // exception from that call is attached as suppressed.
        val elapsedRealtime: Long = SystemClock.elapsedRealtime()
        val storedException = delegate as Exception?
        if (storedException == null) {
            delegate = exception
            this.position = elapsedRealtime + 100
        }
        if (elapsedRealtime >= this.position) {
            // The inequality check keeps an exception from being added as suppressed to itself,
            // which Throwable.addSuppressed rejects.
            if (delegate as Exception? != exception) {
                val storedException2 = delegate as Exception?
                if (storedException2 != null) {
                    storedException2.addSuppressed(exception)
                }
            }
            val storedException3 = delegate as Exception?
            delegate = null
            throw storedException3!!
        }
    }

    /**
     * a subtracts position from the e entry, while m adds position before searching e, so the two
     * apply the same shift in opposite directions.
     */
    override fun a(index: Long): Long {
        val chunkIndex = delegate as T0.i_2
        return chunkIndex.e.get(index.toInt()) - this.position
    }

    override fun b(offset: Int, length: Int, buffer: ByteArray) {
        val input = delegate as T0.k_2
        input.h(buffer, offset, length, false)
    }

    override fun c(buffer: ByteArray, offset: Int, length: Int, allowEnd: Boolean): Boolean {
        val input = delegate as T0.k_2
        return input.c(buffer, offset, length, allowEnd)
    }

    override fun e(index: Long, other: Long): Long {
        val chunkIndex = delegate as T0.i_2
        return chunkIndex.d[index.toInt()]
    }

    override fun f(first: Long, second: Long): Long {
        return 0L
    }

    override fun g(first: Long, second: Long): Long {
        return -9223372036854775807L
    }

    /**
     * getPosition, j and l all report the input's offsets minus position, so they read relative to
     * the construction offset.
     */
    override fun getPosition(): Long {
        val input = delegate as T0.k_2
        return input.d - this.position
    }

    override fun h(buffer: ByteArray, offset: Int, length: Int, allowEnd: Boolean): Boolean {
        val input = delegate as T0.k_2
        return input.h(buffer, offset, length, allowEnd)
    }

    override fun i(value: Long): D0.j {
        val index = value.toInt()
        val chunkIndex = delegate as T0.i_2
        return D0.j(
            null,
            chunkIndex.c.get(index),
            chunkIndex.b.get(index)
        )
    }

    override fun j(): Long {
        val input = delegate as T0.k_2
        return input.j() - this.position
    }

    override fun k(length: Int) {
        val input = delegate as T0.k_2
        input.a(length, false)
    }

    override fun l(): Long {
        val input = delegate as T0.k_2
        return input.c - this.position
    }

    override fun m(value: Long, other: Long): Long {
        return v0.r_2.f(
            (delegate as T0.i_2).e,
            this.position + value,
            true
        ).toLong()
    }

    override fun n() {
        (delegate as T0.p_2).n()
    }

    override fun p() {
        val input = delegate as T0.k_2
        input.f = 0
    }

    override fun q(length: Int) {
        val input = delegate as T0.k_2
        input.q(length)
    }

    override fun r(): Boolean {
        return true
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        val input = delegate as T0.k_2
        return input.read(buffer, offset, length)
    }

    override fun readFully(buffer: ByteArray, offset: Int, length: Int) {
        val input = delegate as T0.k_2
        input.c(buffer, offset, length, false)
    }

    override fun t(id: Int, type: Int): T0.F_2 {
        val output = delegate as T0.p_2
        return output.t(id, type)
    }

    /**
     * For kind 2 the chain prints from the highest bucket down, separated by xx; toBinaryString
     * drops leading zeros, so bucket boundaries cannot be read from bit positions.
     */
    override fun toString(): String {
        return when (kind) {
            2 -> {
                val child = delegate as StreamInput?
                if (child == null) {
                    java.lang.Long.toBinaryString(this.position)
                } else {
                    "$child" + "xx" + java.lang.Long.toBinaryString(this.position)
                }
            }
            else -> super.toString()
        }
    }

    override fun u(): Long {
        return 0L
    }

    override fun w(value: Long): Long {
        val chunkIndex = delegate as T0.i_2
        return chunkIndex.a
    }

    override fun x(value: Long, other: Long): Long {
        val chunkIndex = delegate as T0.i_2
        return chunkIndex.a
    }

    override fun y(e: Exception) {
        // The current position is copied into the AtomicLong held in the delegate's d field.
        val atomicLong = (delegate as i2.m_2).d as AtomicLong
        atomicLong.set(this.position)
    }

    override fun z(map: T0.z_2) {
        // The map is wrapped together with this object by b1.c_2, so the output receives the
        // wrapper rather than map itself.
        val forwarding = b1.c_2(this, map, map)
        val output = delegate as T0.p_2
        output.z(forwarding)
    }
}
