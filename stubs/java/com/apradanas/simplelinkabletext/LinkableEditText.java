// Stand-in for simplelinkabletext's LinkableEditText, written from the app's calls: an EditText that
// restyles every match of its Links after each edit and passes text changes on to a listener.
package com.apradanas.simplelinkabletext;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class LinkableEditText extends EditText {

    public interface OnTextChangedListener {
        void beforeTextChanged(CharSequence s, int start, int count, int after);

        void onTextChanged(CharSequence s, int start, int before, int count);

        void afterTextChanged(Editable s);
    }

    private final List<Link> links = new ArrayList<Link>();
    private OnTextChangedListener textChangedListener;

    public LinkableEditText(Context context) {
        this(context, null);
    }

    public LinkableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textChangedListener != null) textChangedListener.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textChangedListener != null) textChangedListener.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
                applyLinks(s);
                if (textChangedListener != null) textChangedListener.afterTextChanged(s);
            }
        });
    }

    public void addLink(Link link) {
        links.add(link);
        applyLinks(getText());
    }

    public void setTextChangedListener(OnTextChangedListener listener) {
        textChangedListener = listener;
    }

    private void applyLinks(Editable text) {
        for (LinkSpan span : text.getSpans(0, text.length(), LinkSpan.class)) {
            text.removeSpan(span);
        }
        for (Link link : links) {
            Matcher m = link.pattern.matcher(text);
            while (m.find()) {
                text.setSpan(new LinkSpan(link), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    private static final class LinkSpan extends CharacterStyle {
        private final Link link;

        LinkSpan(Link link) {
            this.link = link;
        }

        @Override
        public void updateDrawState(TextPaint tp) {
            tp.setColor(link.textColor != 0 ? link.textColor : tp.linkColor);
            tp.setUnderlineText(link.underlined);
        }
    }
}
