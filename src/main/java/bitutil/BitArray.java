/*
 * Growable sequence of bits packed into an int array, filled by appending single bits or short
 * runs. Bit i lives in word i / 32 at position i & 31, and appendBit, appendBits and get all rely
 * on that layout. Both append methods call ensureCapacity before writing. `size` counts the bits
 * in use, while the backing array may be longer.
 */
package bitutil;

import java.util.Arrays;

public final class BitArray implements Cloneable {

   public int size;
   public int[] bits;

   public BitArray() {
      this.size = 0;
      this.bits = EMPTY;
   }

   /**
    * Only ever sets bits; it relies on unused capacity being zero, which holds for newly grown
    * arrays.
    */
   public final void appendBit(boolean bit) {
      this.ensureCapacity(this.size + 1);
      if (bit) {
         this.bits[this.size / 32] |= 1 << (this.size & 31);
      }

      ++this.size;
   }

   /**
    * Writes the low numBits of value most significant first; for example, value 5 with numBits 3
    * appends 1, 0, 1. A numBits of 0 appends nothing, and anything outside 0 to 32 throws.
    */
   public final void appendBits(int value, int numBits) {
      if (numBits >= 0 && numBits <= 32) {
         this.ensureCapacity(this.size + numBits);
         int nextBit = this.size;

         for (int numBitsLeft = numBits - 1; numBitsLeft >= 0; ++nextBit) {
            if ((value & 1 << numBitsLeft) != 0) {
               this.bits[nextBit / 32] |= 1 << (nextBit & 31);
            }

            --numBitsLeft;
         }

         // nextBit has advanced once per written bit, so it is the new length.
         this.size = nextBit;
      } else {
         throw new IllegalArgumentException("Num bits must be between 0 and 32");
      }
   }

   public final void ensureCapacity(int size) {
      if (size > this.bits.length * 32) {
         // Grows to about a third more than asked, rounded up to whole words. Asking for 100 bits
         // gives ceil(100 / 0.75) = 134, then (134 + 31) >> 5 = 5 ints, which holds 160 bits.
         int[] newBits = new int[(int)Math.ceil((float)size / 0.75F) + 31 >> 5];
         System.arraycopy(this.bits, 0, newBits, 0, this.bits.length);
         this.bits = newBits;
      }
   }

   public final Object clone() {
      int[] bitsCopy = (int[])this.bits.clone();
      // Uses the no-op constructor so the fields are filled from the copy rather than reset to
      // EMPTY.
      BitArray copy = new BitArray(0);
      copy.bits = bitsCopy;
      copy.size = this.size;
      return copy;
   }

   public final boolean get(int i) {
      return (this.bits[i / 32] & 1 << (i & 31)) != 0;
   }

   public final int getSizeInBytes() {
      // Rounds up to whole bytes; for example, 9 bits gives (9 + 7) >> 3 = 2.
      return this.size + 7 >> 3;
   }

   public final boolean equals(Object o) {
      return o instanceof BitArray && this.size == ((BitArray)o).size && Arrays.equals(this.bits, ((BitArray)o).bits);
   }

   public final int hashCode() {
      return 31 * this.size + Arrays.hashCode(this.bits);
   }

   public final String toString() {
      StringBuilder result = new StringBuilder(1 + this.size + this.size / 8);

      for (int i = 0; i < this.size; ++i) {
         // A space comes before each group of 8 bits, so 10 set bits print as " XXXXXXXX XX".
         if ((i & 7) == 0) {
            result.append(' ');
         }

         result.append(this.get(i) ? 'X' : '.');
      }

      return result.toString();
   }

   /**
    * Shared zero-length array used by new instances; the first non-empty append replaces it with a
    * newly allocated one.
    */
   public static final int[] EMPTY = {};

   /**
    * Constructor for cloning; the caller sets the fields.
    */
   public BitArray(int ignored) {
   }
}
