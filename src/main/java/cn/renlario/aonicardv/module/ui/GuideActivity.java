/*
 * Shows a three-page guide in a non-looping banner, then leaves it for good. initView fills the
 * banner with pages drawn by GuidePageHolder, and onPageSelected hides the skip text on the last
 * page, where that page's experience button takes over. Both call jump(), which opens the next
 * screen and clears the flag that makes SplashActivity show this guide.
 */
package cn.renlario.aonicardv.module.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.OnClick;

import cn.renlario.aonicardv.R;
import cn.renlario.aonicardv.module.ui.base.BaseActivity;
import cn.renlario.aonicardv.module.ui.my.PrivacyActivity;
import cn.renlario.aonicardv.util.ActivityStack;
import cn.renlario.aonicardv.util.PrefsUtil;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;

import java.util.ArrayList;
import java.util.List;

/*
 * 引导页面活页
 */
public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    @BindView(R.id.tv_jump)
    TextView jumpTv;

    @BindView(R.id.cb_guide)
    ConvenientBanner guideCb;

    /**
     * Image ids passed to the banner as page data; their count sets the number of pages, while
     * UpdateUI picks the image by position and ignores the data value.
     */
    private List<Integer> pageIds = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.activity_guide);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView() {
        // GuidePageHolder and onPageSelected() assume this order and exactly three pages.
        pageIds.add(R.mipmap.page_01);
        pageIds.add(R.mipmap.page_02);
        pageIds.add(R.mipmap.page_05);

        // Without looping, swiping past the last page does not wrap back to the first, so position
        // 2 in onPageSelected is the end of the guide.
        guideCb.setCanLoop(false);
        guideCb.setPointViewVisible(true);
        guideCb.setManualPageable(true);
        guideCb.setPages(new CBViewHolderCreator<GuidePageHolder>() {
            @Override
            public GuidePageHolder createHolder() {
                return new GuidePageHolder();
            }
        }, pageIds);
        guideCb.setPageIndicator(new int[]{R.mipmap.circle_indicator_no_selected, R.mipmap.circle_indicator_selected});
        guideCb.setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
    }

    @Override
    public void initListener() {
        // Without this, onPageSelected never runs and the skip text is not hidden on the last
        // page.
        guideCb.setOnPageChangeListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // Example: swiping to position 1 keeps the skip text shown; reaching position 2, the last
        // of the three pages, removes it with GONE.
        if (position != 2) {
            jumpTv.setVisibility(View.VISIBLE);
        } else {
            jumpTv.setVisibility(View.GONE);
        }
    }

    /**
     * One holder per page. createView() creates the view fields and UpdateUI() fills them, so
     * createView() must run before UpdateUI() on the same holder.
     */
    public class GuidePageHolder implements Holder<Integer> , View.OnClickListener{

        private ImageView guideImage;
        private TextView guideText;
        private TextView experienceView;

        @Override
        public View createView(Context context) {
            //该方法自己决定用什么布局样式
            View root = LayoutInflater.from(context).inflate(R.layout.item_guide, guideCb, false);
            guideImage =root.findViewById(R.id.iv_guide);
            guideText = root.findViewById(R.id.tv_guide);
            experienceView = root.findViewById(R.id.tv_now_experience);

            return root;
        }

        @Override
        public void UpdateUI(Context context, int position, Integer data) {
            // Only positions 0 to 2 are handled; any other position leaves the views as inflated.
            // INVISIBLE rather than GONE keeps the button's space on the first two pages.
            if(position == 0){
                experienceView.setVisibility(View.INVISIBLE);
                guideImage.setImageResource(R.mipmap.page_01);
                guideText.setText(R.string.guide_hint1);
            }else if(position == 1){
                experienceView.setVisibility(View.INVISIBLE);
                guideImage.setImageResource(R.mipmap.page_02);
                guideText.setText(R.string.guide_hint2);
            }else if(position == 2){
                experienceView.setVisibility(View.VISIBLE);
                guideImage.setImageResource(R.mipmap.page_05);
                guideText.setText(R.string.guide_hint5);
            }
            // Set on every update, but since the button is visible only on the last page, clicks
            // reach jump() from there.
            experienceView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            jump();
        }
    }

    @OnClick(R.id.tv_jump)
    public void jump(){
        // The next screen is MainActivity once the privacy flag is true, otherwise
        // PrivacyActivity; the flag defaults to false.
        ActivityStack.startActivity(this, PrefsUtil.getBoolean("is_agree_privacy", false) ? MainActivity.class : PrivacyActivity.class);
        finish();
        // Storing false makes SplashActivity.goToMain skip this guide on later launches.
        PrefsUtil.putBoolean("is_load_guide_page", false);
    }

}
