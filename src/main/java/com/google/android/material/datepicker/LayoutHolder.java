/*
 * Serves three unrelated purposes chosen by the constructor used and recorded in mode: a byte grid
 * addressed as data[y][x] with a text dump, a list of ConstraintSets read from a State XML
 * element, and a window-insets listener that grows a view and its top padding by the status bar
 * height. The meaning of primary and secondary depends on mode, and each method casts data to the
 * type of its mode, so calling a method meant for another mode throws ClassCastException.
 */
package com.google.android.material.datepicker;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.R;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import java.util.ArrayList;

public final class LayoutHolder implements OnApplyWindowInsetsListener {
   // mode 0: view padded by insets, mode 1: byte matrix, mode 2: list read from XML
   public final Object data;
   public final int mode;
   /**
    * Grid width in mode 1, view id in mode 2, base height in mode 0.
    */
   public int primary;
   /**
    * Grid height in mode 1, constraints resource id in mode 2, base top padding in mode 0.
    */
   public int secondary;

   public LayoutHolder(int width, int height) {
      this.mode = 1;
      // Rows come first, so a 3-wide, 2-high grid is byte[2][3] and cells start at 0.
      this.data = new byte[height][width];
      this.primary = width;
      this.secondary = height;
   }

   public LayoutHolder(Context context, XmlResourceParser parser) {
      this.mode = 2;
      this.data = new ArrayList<>();
      // -1 marks that no constraints attribute has been read yet.
      this.secondary = -1;
      // Attributes are read from the parser's current tag, so the parser must be positioned on
      // that element.
      TypedArray array = context.obtainStyledAttributes(Xml.asAttributeSet(parser), R.styleable.State);
      int indexCount = array.getIndexCount();

      for(int i = 0; i < indexCount; ++i) {
         int index = array.getIndex(i);
         if (index == R.styleable.State_android_id) {
            this.primary = array.getResourceId(index, this.primary);
         } else if (index == R.styleable.State_constraints) {
            this.secondary = array.getResourceId(index, this.secondary);
            String resourceTypeName = context.getResources().getResourceTypeName(this.secondary);
            context.getResources().getResourceName(this.secondary);
            // Only layout resources are inflated and cloned into a ConstraintSet; other resource
            // types add nothing, so the list can stay empty.
            if ("layout".equals(resourceTypeName)) {
               ConstraintLayout layout = (ConstraintLayout)LayoutInflater.from(context).inflate(this.secondary, null);
               ConstraintSet set = new ConstraintSet();
               set.clone(layout);
               ((ArrayList)this.data).add(set);
            }
         }
      }

      // The TypedArray is recycled once every attribute has been read.
      array.recycle();
   }

   public byte getCell(int x, int y) {
      // x is the column and y the row; an index out of range throws
      // ArrayIndexOutOfBoundsException.
      return ((byte[][])this.data)[y][x];
   }

   /**
    * The value is narrowed to a byte, so 257 is stored as 1.
    */
   public void setCell(int x, int y, int value) {
      ((byte[][])this.data)[y][x] = (byte)value;
   }

   @Override
   public String toString() {
      switch (this.mode) {
         case 1:
            int width = this.primary;
            int height = this.secondary;
            // The capacity allows two characters per cell plus two extra; newlines can make the
            // builder grow beyond it.
            StringBuilder builder = new StringBuilder(width * 2 * height + 2);

            for(int row = 0; row < height; ++row) {
               byte[] cells = ((byte[][])this.data)[row];

               for(int column = 0; column < width; ++column) {
                  byte cell = cells[column];
                  // Cell 0 prints " 0", cell 1 prints " 1" and any other value prints two spaces,
                  // so the 2-by-1 row [0, 1] becomes " 0 1\n".
                  if (cell != 0) {
                     if (cell != 1) {
                        builder.append("  ");
                     } else {
                        builder.append(" 1");
                     }
                  } else {
                     builder.append(" 0");
                  }
               }

               builder.append('\n');
            }

            return builder.toString();
         default:
            return super.toString();
      }
   }

   public LayoutHolder(View view, int height, int topPadding) {
      this.mode = 0;
      this.primary = height;
      this.data = view;
      this.secondary = topPadding;
   }

   @Override
   public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
      View targetView = (View)this.data;
      // Only the top system-bar inset is used, so the view is shifted down by the status bar
      // height.
      int top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
      int height = this.primary;
      // A negative base height leaves the layout height alone; with a height of 56 and a top inset
      // of 24, the height becomes 80.
      if (height >= 0) {
         ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
         layoutParams.height = height + top;
         targetView.setLayoutParams(layoutParams);
      }

      // The top padding is always recomputed from the stored base rather than the current padding,
      // so repeated inset passes do not add up.
      targetView.setPadding(targetView.getPaddingLeft(), this.secondary + top, targetView.getPaddingRight(), targetView.getPaddingBottom());
      // The insets are returned unconsumed, so child views still receive them.
      return insets;
   }
}
