/*
 * Builds a settings-style row from an inflated layout that holds a left icon, left text, right
 * text and right image. The row is configured first from XML attributes and afterwards through
 * setters. The XML path also makes the whole row clickable with a selector background and forwards
 * clicks to the listener given to setOnItemClickListener, which can be set or replaced at any
 * time. The setters write straight to the child views, except the two item background setters,
 * which target the inner root view rather than this layout.
 */
package cn.renlario.aonicardv.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.renlario.aonicardv.MyApplication;
import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.util.screen.ScreenUtil;

public class CommonItemLayout extends LinearLayout{

    static {
        ScreenUtil.dp2px(MyApplication.getInstance(), 80);
    }

    private TextView leftText;
    private TextView rightText;
    private ImageView rightImg;
    private View itemRoot;
    private OnClickListener itemClickListener;

    public CommonItemLayout(Context context) {
        this(context, null);
    }
    public CommonItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    /**
     * Vertical orientation with one child that is MATCH_PARENT wide, so the inflated row fills the
     * width while its height wraps.
     */
    private void initView(Context context, AttributeSet attrs) {
        setOrientation(VERTICAL);
        View root = View.inflate(context, R.layout.layout_view_common_item, null);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(root, layoutParams);
        itemRoot = root.findViewById(R.id.layout_view_common_item_root);
        // Plain background for rows built without attributes; the attribute branch replaces it
        // with a selector.
        setBackgroundColor(getResources().getColor(R.color.common_item_n));
        ImageView leftImg = root.findViewById(R.id.layout_view_common_item_left_iv);
        leftText = root.findViewById(R.id.layout_view_common_item_left_tv);
        rightText = root.findViewById(R.id.layout_view_common_item_right_tv);
        rightImg = root.findViewById(R.id.layout_view_common_item_right_iv);

        if(attrs != null){
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CommonItemLayout);
            // Attributes are read by index 0, 1 and 2, which must match the order the icon, left
            // text and right text are declared in the CommonItemLayout styleable.
            Drawable leftImgDraw = ta.getDrawable(0);
            String leftTextStr = ta.getString(1);
            String rightTextStr = ta.getString(2);
            if(leftImgDraw != null){
                leftImg.setVisibility(VISIBLE);
                leftImg.setBackgroundDrawable(leftImgDraw);
            }else{
                leftImg.setVisibility(GONE);
            }
            // A text view is made visible only when a string is given; otherwise it keeps the
            // visibility set in the inflated layout.
            if(leftTextStr != null){
                leftText.setVisibility(VISIBLE);
                leftText.setText(leftTextStr);
            }
            if(rightTextStr != null){
                rightText.setVisibility(VISIBLE);
                rightText.setText(rightTextStr);
            }
            // Click handling is installed only inside this attribute branch, so rows made with the
            // one-argument constructor get no click forwarding.
            setClickable(true);
            setBackgroundResource(R.drawable.selector_color_bg_common_item);
            // The item listener is read at click time, so one set after inflation still receives
            // clicks; v is this layout.
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        itemClickListener.onClick(v);
                    }
                }
            });
            ta.recycle();
        }
    }

    /**
     * Returns the current text, whether it came from XML or from setRightText.
     */
    public String getRightText(){
        return rightText.getText().toString();
    }

    /**
     * Applies to the inner root view, not to this layout's own background or its pressed-state
     * selector.
     */
    public void setItemBackgroundColor(int color){
        itemRoot.setBackgroundColor(color);
    }
    public void setItemBackgroundResource(int resid){
        itemRoot.setBackgroundResource(resid);
    }

    public void setLeftText(int resid) {
        this.leftText.setText(resid);
    }

    public void setLeftText(CharSequence text) {
        this.leftText.setText(text);
    }

    public void setLeftTextColor(int color) {
        this.leftText.setTextColor(color);
    }

    /**
     * Size is in scaled pixels, the TextView default unit.
     */
    public void setLeftTextSize(float size) {
        this.leftText.setTextSize(size);
    }

    /**
     * unit is a TypedValue unit constant such as COMPLEX_UNIT_DIP.
     */
    public void setLeftTextSize(int unit,float size) {
        this.leftText.setTextSize(unit, size);
    }

    public void setOnItemClickListener(OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE.
     */
    public void setRightImgMoreVisibility(int visibility){
        rightImg.setVisibility(visibility);
    }

    public void setRightText(int resid) {
        this.rightText.setText(resid);
    }

    public void setRightText(CharSequence text) {
        this.rightText.setText(text);
    }

    public void setRightTextBackgroundDrawable(Drawable drawable) {
        this.rightText.setBackgroundDrawable(drawable);
    }

    public void setRightTextBackgroundResource(int resid) {
        this.rightText.setBackgroundResource(resid);
    }

    public void setRightTextColor(int color) {
        this.rightText.setTextColor(color);
    }

    public void setRightTextSize(float size) {
        this.rightText.setTextSize(size);

    }

    public void setRightTextSize(int unit, float size) {
        this.rightText.setTextSize(unit, size);
    }

    public void setRightTextVisibility(int visibility) {
        this.rightText.setVisibility(visibility);
    }

}
