/*
 * Shortens text that runs past two lines to the start of those lines, then adds a separator and a
 * suffix string drawn in its own color. The suffix and color are read from styled attributes at
 * construction, and the text is rewritten in the pre-draw hook.
 */
package com.ralreren.albatross.custom.activities;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ralreren.albatross.R;

/**
 *   该控件实现：被省略显示的控件字体颜色不同（细节控制），暂时只支持固定的
 */
public class EllipsizedTextView extends TextView {
    /*额外文字*/
    private String suffixText;
    /*额外文字的颜色 默认是现在字体的颜色*/
    private int suffixColor;

    public EllipsizedTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(attrs);
    }

    public EllipsizedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public EllipsizedTextView(Context context) {
        super(context);
        initAttributes(null);
    }

    /**
     * Every constructor calls this. With null attrs both lookups fall back to their defaults: the
     * built-in suffix string and the current text color. The TypedArray is recycled once both
     * values are read.
     */
    private void initAttributes(@Nullable AttributeSet attrs) {
        // 解析xml自定义属性参数 obtainStyledAttributes方法用于取得自定义View当中设置的自定义属性值
        TypedArray a = getContext().obtainStyledAttributes(attrs,
                R.styleable.EllipsizedTextView, 0, 0);
        //获取自定义属性值：第0项为额外文字
        suffixText = a.getString(0);
        if (suffixText == null)
            suffixText = "阅读全文";
        suffixColor = a.getColor(1, getCurrentTextColor());//第1项为额外文字颜色，默认是本身的字体颜色
        a.recycle();
    }


    /*这个方法被在onDraw()之前调用，如果移除预先绘制监听器，view就不会绘制*/
    @Override
    public boolean onPreDraw() {
        if (getLineCount() > 2) {//当前文字是否大于两行
            // 在返回指定行号的文章末尾最好的光标位置
            int lineEndIndex = getLayout().getLineEnd(1);//获取需要显示的第二行的文本长度
            // The cut point is the end of line two, minus the suffix length and the separator
            // length, plus 6. For example, a line end of 50 with the four-character default suffix
            // gives 52 minus the separator length.
            String text = getText().toString().substring(0, lineEndIndex - suffixText.length() - "...      ".length() + 6) + "...      " + suffixText;
            SpannableString spannable = new SpannableString(text);
            int end = text.length();
            // The suffix was appended last, so its last occurrence is the appended copy even if
            // the kept text contains the same words.
            int start = text.lastIndexOf(suffixText);
            spannable.setSpan(new ForegroundColorSpan(suffixColor), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(spannable);
            return true;
        }

        return true;
    }
}
