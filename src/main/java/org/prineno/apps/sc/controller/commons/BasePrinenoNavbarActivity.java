/*
 * Adds toolbar handling on top of BasePrinenoActivity: it tints the status and navigation bars,
 * treats the home button as back, and supplies a touch listener that swaps in a pressed
 * background. It shows and hides done and cancel buttons found by fixed view ids.
 * showToolBarDoneButton also creates the badge on the done icon that showMessageBadgeNav toggles
 * later, so badge calls do nothing until the done button has been shown once. The layout helpers
 * catch any exception, log it and skip the remaining steps. Subclasses supply initView and
 * initData.
 */
package org.prineno.apps.sc.controller.commons;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.prineno.apps.sc.R;
import org.prineno.apps.sc.view.PrineNoBadgeView;

public abstract class BasePrinenoNavbarActivity extends BasePrinenoActivity {
    private final String TAG = this.getClass().getName();

    private PrineNoBadgeView mPrineNoBadgeView;

    /**
     * 初始化导航栏
     *
     * @param pageName 页面标题
     */
    protected void initNavgation(String pageName) {
        // If the layout has no prineno_navbar, findViewById returns null, the cast call throws,
        // and the exception is caught, so the tinting below is skipped too.
        try {
            //隐藏设置导航栏标签
            ((Toolbar) findViewById(R.id.prineno_navbar)).setTitle("");

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.prineno_main_color);//通知栏所需颜色

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar's home/up arrow behaves like the back key.
        if(menuItem.getItemId() == android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * 返回按钮的按下事件和触摸事件
     *
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        // One field shared by every view this listener is attached to: the first view pressed sets
        // it, and any later view is restored to that same background on release.
        Drawable originalBackground = null;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // 如果被点击
            if (v.isClickable()) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {//按下
                    // 保存原来的背景颜色，用于抬起后恢复
                    if(null == originalBackground){
                        originalBackground = v.getBackground();
                    }
                    // 设置按下颜色
                    v.setBackground(BasePrinenoNavbarActivity.this.getDrawable(R.color.colorMainHover));
                } else if (MotionEvent.ACTION_UP == event.getAction() || MotionEvent.ACTION_CANCEL == event.getAction()) {//抬起或取消
                    // 恢复原来的背景颜色
                    v.setBackground(originalBackground);
                }
            }
            // Returning false leaves the event unconsumed, so click listeners on the view still
            // fire.
            return false;
        }
    };

    /**
     * 获取返回键事件监听（自定义导航栏后需自行调用）
     */
    protected View.OnTouchListener getmOnTouchListener(){
        return mOnTouchListener;
    }

    /**
     * 显示工具栏完成(OK)按钮
     * @param mDrawable 图片ID值
     * @param mOnClickListener OnClickListener事件，需要重写onClick方法
     */
    protected void showToolBarDoneButton(int mDrawable,String extend,View.OnClickListener mOnClickListener){
        try {
            View navbarDoneRelativeLayout = findViewById(R.id.prineno_navbar_doneRelativeLayout);
            ImageView navbarDoneImageView = navbarDoneRelativeLayout
                    .findViewById(R.id.prineno_navbar_doneImageView);
            // mDrawable 0 hides the icon, 1 shows the icon already in the layout, and any other
            // value is treated as a drawable resource id. The container below is shown and made
            // clickable in all three cases.
            if (0 == mDrawable){
                navbarDoneImageView.setVisibility(View.INVISIBLE);
            }else if (1 == mDrawable){
                navbarDoneImageView.setVisibility(View.VISIBLE);
            }else{
                navbarDoneImageView.setImageResource(mDrawable);
                navbarDoneImageView.setVisibility(View.VISIBLE);
            }
            navbarDoneRelativeLayout.setVisibility(View.VISIBLE);
            navbarDoneRelativeLayout.setClickable(true);
            navbarDoneRelativeLayout.setOnClickListener(mOnClickListener);

            // Each call creates a new badge. Only the latest one is kept in mPrineNoBadgeView, and
            // it starts hidden with empty text.
            mPrineNoBadgeView = new PrineNoBadgeView(this);
            mPrineNoBadgeView.setTargetView(navbarDoneImageView);
            mPrineNoBadgeView.setText("");
            mPrineNoBadgeView.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 获取导航栏右边消息徽标展示方式.
     * @param isShow 是否展示，传入 0为不展示
     */
    public void showMessageBadgeNav(String isShow){
        Log.i(TAG, "showMessageBadge nav: "+ isShow);
        if(null != mPrineNoBadgeView) {
            // Any value except null and "0" shows the badge, including "" and "3".
            if (null != isShow && !"0".equals(isShow)) {
                mPrineNoBadgeView.setVisibility(View.VISIBLE);
            } else {
                mPrineNoBadgeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * 隐藏工具栏完成按钮(OK)
     */
    protected void hideToolBarDoneButton(){
        try{
            View navbarDoneRelativeLayout = findViewById(R.id.prineno_navbar_doneRelativeLayout);
            // INVISIBLE keeps the button's space in the layout.
            navbarDoneRelativeLayout.setVisibility(View.INVISIBLE);
            navbarDoneRelativeLayout.setClickable(false);
        } catch (Exception e){
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 显示工具栏取消按钮(Cancel)
     */
    protected void showToolBarCancelButton(int mDrawable,String extend,View.OnClickListener mOnClickListener){
        try {
            View navbarCancelLinearLayout = findViewById(R.id.prineno_navbar_cancelLinearLayout);
            ImageView navbarCancelImageView = navbarCancelLinearLayout
                    .findViewById(R.id.prineno_navbar_cancelImageView);
            // Same 0 / 1 / resource-id convention as the done button, but no badge is attached.
            if (0 == mDrawable){
                navbarCancelImageView.setVisibility(View.INVISIBLE);
            }else if (1 == mDrawable){
                navbarCancelImageView.setVisibility(View.VISIBLE);
            }else{
                navbarCancelImageView.setImageResource(mDrawable);
                navbarCancelImageView.setVisibility(View.VISIBLE);
            }
            navbarCancelLinearLayout.setVisibility(View.VISIBLE);
            navbarCancelLinearLayout.setClickable(true);
            navbarCancelLinearLayout.setOnClickListener(mOnClickListener);

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 隐藏工具栏取消按钮(Cancel)
     */
    protected void hideToolBarCancelButton(){
        try {
            View navbarCancelLinearLayout = findViewById(R.id.prineno_navbar_cancelLinearLayout);
            navbarCancelLinearLayout.setVisibility(View.INVISIBLE);
            navbarCancelLinearLayout.setClickable(false);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * 初始化组件
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * Calls that pass a String choose this overload over Activity.setTitle(CharSequence), so they
     * change nothing unless a subclass overrides it.
     */
    protected void setTitle(String title) {
    }
}
