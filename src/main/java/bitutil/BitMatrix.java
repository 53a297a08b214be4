/*
 * Two-dimensional grid of bits stored row by row in one int array, with each row taking rowSize
 * ints. The cell at (x, y) is bit x & 31 of bits[rowSize * y + x / 32], and toString reads that
 * layout. No constructor sets the fields, so callers fill width, height, rowSize and bits
 * directly.
 */
package bitutil;

import java.util.Arrays;

public final class BitMatrix implements Cloneable {

   public int width;
   public int height;
   public int rowSize;
   public int[] bits;

   /**
    * Copies the array so the clone's bits can change without touching this matrix.
    */
   public final Object clone() {
      int[] bitsCopy = (int[])this.bits.clone();
      BitMatrix copy = new BitMatrix();
      copy.width = this.width;
      copy.height = this.height;
      copy.rowSize = this.rowSize;
      copy.bits = bitsCopy;
      return copy;
   }

   public final boolean equals(Object o) {
      if (!(o instanceof BitMatrix)) {
         return false;
      } else {
         BitMatrix other = (BitMatrix)o;
         return this.width == other.width && this.height == other.height && this.rowSize == other.rowSize && Arrays.equals(this.bits, other.bits);
      }
   }

   public final int hashCode() {
      int hash = this.width;
      hash = 31 * hash + hash;
      hash = 31 * hash + this.height;
      hash = 31 * hash + this.rowSize;
      hash = 31 * hash + Arrays.hashCode(this.bits);
      return hash;
   }

   public final String toString() {
      StringBuilder result = new StringBuilder(this.height * (this.width + 1));

      for (int y = 0; y < this.height; ++y) {
         for (int x = 0; x < this.width; ++x) {
            // With rowSize 2, for example, the cell (40, 3) is bit 8 of bits[7]. Set cells print
            // as "X " and clear ones as two spaces, so each row is 2 * width characters plus a
            // newline.
            result.append((this.bits[this.rowSize * y + x / 32] >>> (x & 31) & 1) != 0 ? "X " : "  ");
         }

         result.append("\n");
      }

      return result.toString();
   }
}
