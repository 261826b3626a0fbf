/*
 * Builds a Dialog from a Builder that inflates the content view and lets callers set text,
 * visibility and click listeners on it before build(). build() picks the themed constructor when a
 * style was set. onCreate then installs the view, applies cancel-on-touch-outside, centres the
 * window and applies any positive width or height in pixels.
 */
package com.sg.quaririo.views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class CustomDialog extends Dialog {

   private int height;
   private int width;
   private boolean cancelTouchout;
   private View view;
   private Context context;


   /**
    * Used when no style was given, so the dialog takes the context's default dialog theme.
    */
   private CustomDialog(Builder builder) {
       super(builder.context);
       this.context=builder.context;
       height=builder.height;
       width=builder.width;
       cancelTouchout = builder.cancelTouchout;
       view = builder.view;
   }

   /**
    * Width and height are copied here; onCreate applies them to the window when they are set.
    */
   private CustomDialog(Builder builder, int resStyle) {
       super(builder.context, resStyle);
       this.context=builder.context;
       height=builder.height;
       width=builder.width;
       cancelTouchout = builder.cancelTouchout;
       view = builder.view;
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // The view comes from Builder.view(); if that was never called it is null.
       setContentView(view);
       this.setCanceledOnTouchOutside(cancelTouchout);
       Window window = this.getWindow();
       //设置弹出位置
       WindowManager.LayoutParams attributes = window.getAttributes();
       attributes.gravity = Gravity.CENTER;
       // Builder sizes default to 0, so an unset or non-positive size keeps the window's own
       // value.
       if (width > 0) {
           attributes.width = width;
       }
       if (height > 0) {
           attributes.height = height;
       }
       window.setAttributes(attributes);
   }

   /**
    * Multiplies by screen density and adds 0.5 before truncating, rounding halves up: 3dp at
    * density 1.5 gives 4.5 + 0.5 = 5px.
    */
   public static int dip2px(Context context, float dpValue) {
       final float scale = context.getResources().getDisplayMetrics().density;
       return (int) (dpValue * scale + 0.5f);
   }


   public final static class Builder {
       private Context context;
       private int width;
       private int height;
       private View view;
       /**
        * -1 means no style, and build() checks for it.
        */
       private int resStyle = -1;
       private boolean cancelTouchout;

       public Builder(Context context) {
           this.context = context;
       }

       /**
        * Inflated with no parent. This must be called before addViewOnclick, setContent or
        * setVisible, which all read this view.
        */
       public Builder view(int resView) {
           view = LayoutInflater.from(context).inflate(resView, null);
           return this;
       }

       public Builder heightpx(int val) {
           height = val;
           return this;
       }

       public Builder widthpx(int val) {
           width = val;
           return this;
       }

       public Builder heightdp(int val) {
           height = dip2px(context, val);
           return this;
       }

       public Builder widthdp(int val) {
           width = dip2px(context, val);
           return this;
       }
       public  Builder heightDimenRes( int  valRes){
           // getDimensionPixelOffset truncates the dimension to a whole pixel count.
           height=context.getResources().getDimensionPixelOffset(valRes);
           return  this;
       }
       public  Builder widthDimenRes( int  valRes){
           width=context.getResources().getDimensionPixelOffset(valRes);
           return this;
       }

       public Builder style(int resStyle) {
           this.resStyle = resStyle;
           return this;
       }

       public Builder cancelTouchout(boolean val) {
           cancelTouchout = val;
           return this;
       }

       public Builder addViewOnclick(int viewRes, View.OnClickListener listener) {
           // The id must exist in the inflated view; unlike setVisible there is no null check.
           view.findViewById(viewRes).setOnClickListener(listener);
           return this;
       }

       public Builder setContent(int viewRes, String value) {
           View view = this.view.findViewById(viewRes);
           // A missing id yields null, and instanceof is false for null, so missing or non-text
           // views are skipped.
           if (view instanceof TextView) {
               ((TextView) view).setText(value);
           }
           return this;
       }

       public Builder setVisible(int viewRes,int visible){
           View view =this.view.findViewById(viewRes);
           // Missing views are skipped, and visibility is set only when it differs from the
           // current value.
           if(view!=null&&view.getVisibility()!=visible) {
               view.setVisibility(visible);
           }
           return  this;
       }

       public CustomDialog build() {
           // Any value other than -1, including 0, is passed on as a theme resource.
           if (resStyle != -1) {
               return new CustomDialog(this, resStyle);
           } else {
               return new CustomDialog(this);
           }
       }

   }
}
