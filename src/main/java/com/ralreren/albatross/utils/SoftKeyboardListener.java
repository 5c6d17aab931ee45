/*
 * Detects the soft keyboard showing or hiding by comparing the decor view's visible display height
 * on each global layout pass. The first pass only records a baseline height. A later shrink of
 * more than 200 pixels reports show, a growth of more than 200 reports hide, each passing the
 * difference, and only then is the baseline updated. register creates an instance and attaches the
 * callback. The layout listener is never removed, so it stays for as long as the decor view's
 * observer does.
 */
package com.ralreren.albatross.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardListener {
    private OnKeyboardChangeListener listener;
    private View rootView;//activity的根视图
    /**
     * 0 means no height has been measured yet.
     */
    int lastHeight;//记录上次的高度值

    public SoftKeyboardListener(final Activity activity) {
        //获取activity的根视图
        rootView = activity.getWindow().getDecorView();
        //监听视图树中全局布局发生改变或者视图树中的某个视图的可视状态发生改变
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //视图树中全局布局发生改变之后调用的回调函数
                Rect r = new Rect();
                //对于activity的根视图而言，该变量的值实际上等于phone内容显示区域的高度(phone高度减去状态栏高度)
                rootView.getWindowVisibleDisplayFrame(r);
                //获取当前的高度
                int height = r.height();
                // The first layout only sets the baseline, so no event fires at startup.
                if (lastHeight == 0) {
                    //如果是第一次回调该方法，只记录高度
                    lastHeight = height;
                    return;
                }
                if (lastHeight != height) {//说明键盘状态发生改变了
                    // Example: baseline 1800, height 1000 gives onKeyboardShow(800) and a new
                    // baseline of 1000. A change of 200 or less keeps the old baseline, so a move
                    // from 1800 to 1700 fires nothing and later heights are still compared with
                    // 1800.
                    if (lastHeight - height > 200) {
                        //lastHeight > height 说明键盘升起了
                        //由于键盘一旦升起后，phone内容显示区域的高度就小了，所以此时lastHeight>height
                        //再根据该差值判断能不能表示键盘已经升起了(该值随便给点，比如200)
                        if (listener != null) {
                            //表示键盘升起了
                            listener.onKeyboardShow(lastHeight - height);
                        }
                        lastHeight = height;
                    } else if (height - lastHeight > 200) {
                        //说明键盘隐藏了
                        if (listener != null) {
                            //表示键盘隐藏了
                            listener.onKeyboardHide(height - lastHeight);
                        }
                        // Example: baseline 1000, height 1800 gives onKeyboardHide(800) and a new
                        // baseline of 1800.
                        lastHeight = height;
                    }
                }
            }
        });
    }

    //设置监听事件
    private void setListener(OnKeyboardChangeListener listener) {
        // Private, so only register sets it. Callbacks are skipped while it is null.
        this.listener = listener;
    }

    public interface OnKeyboardChangeListener {
        /**
         * 回调函数-键盘状态改变了
         *
         * @param height 键盘的高度
         **/
        void onKeyboardShow(int height);

        void onKeyboardHide(int height);
    }


    public static void register(Activity activity, SoftKeyboardListener.OnKeyboardChangeListener listener) {
        SoftKeyboardListener softKeyboardListener = new SoftKeyboardListener(activity);
        // The instance is not returned, so callers cannot keep or detach it.
        softKeyboardListener.setListener(listener);
    }
}
