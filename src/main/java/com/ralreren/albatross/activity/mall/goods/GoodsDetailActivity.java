/*
 * Shows a mall product's detail screen: it fetches the product named by the launching Intent's id,
 * fills two image banners, then fetches the product category's attribute groups and hands them to
 * a SKU adapter shown in a panel that can be opened and closed. The adapter's selected ids are
 * matched against each SKU's comma-separated attribute path to set selectedSku, which drives the
 * displayed image, unit price and stock limit. buyCount, selectedSku and coinsBalance are shared
 * by the quantity editor, the coin label and the exchange button; the quantity is kept at 1 or
 * more and, once a SKU is matched, at most its remaining count. The coin balance is fetched again
 * on every resume. The exchange button opens order confirmation, a coin-earning screen or the
 * attribute panel, depending on selection, stock and balance.
 */
package com.ralreren.albatross.activity.mall.goods;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.reflect.TypeToken;
import com.ralreren.airjordanplayer.utils.LogOut;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.account.UserCenterPrefs;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.adapter.mall.goods.GoodsSkuAdapter;
import com.ralreren.albatross.custom.view.SpaceItemDecoration;
import com.ralreren.albatross.custom.viewpager.BannerViewHolder;
import com.ralreren.albatross.custom.viewpager.ConvenientBanner;
import com.ralreren.albatross.custom.viewpager.holder.HolderCreator;
import com.ralreren.albatross.custom.viewpager.listener.OnBannerItemClickListener;
import com.ralreren.albatross.custom.viewpager.transforms.CubeOutTransformer;
import com.ralreren.albatross.entity.HttpRespNorListEntity;
import com.ralreren.albatross.entity.HttpRespObjectEntity;
import com.ralreren.albatross.entity.mall.goods.GoodsCategoryEntity;
import com.ralreren.albatross.entity.mall.goods.GoodsDetailEntity;
import com.ralreren.albatross.json.GsonUtils;
import com.ralreren.albatross.utils.ActivityNavigator;
import com.ralreren.albatross.utils.AnalyticsUtil;
import com.ralreren.albatross.utils.DensityUtils;
import com.ralreren.albatross.utils.HttpUtils;
import com.ralreren.albatross.utils.KeyboardUtil;
import com.ralreren.albatross.utils.NetworkUtils3;
import com.ralreren.albatross.utils.StringUtil;
import com.ralreren.albatross.utils.ToastUtils;

import org.xutils.common.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class GoodsDetailActivity extends BaseActivity {
    /**
     * Attribute groups from the last successful category response; the same list is given to the
     * adapter.
     */
    private List<GoodsCategoryEntity> categories;
    private ConvenientBanner coverBanner;
    private ConvenientBanner detailBanner;
    private TextView productName;
    private TextView productPrice;
    private TextView productCategory;
    private TextView exchangeButton;
    private LinearLayout categoryPanel;
    private RecyclerView skuList;
    private SimpleDraweeView skuCoverImage;

    private TextView pricePerUnit;
    private TextView selectedSkuText;
    private TextView personalCoinsText;
    private ImageView addButton;
    private ImageView minusButton;
    private EditText countInput;
    private LinearLayout categoryContainer;
    private View coverView;

    private String goodsId;
    private final String logTag = "GoodsDetailActivity";
    /**
     * Null until the detail response parses; showCategories and refreshSkuSelection read it
     * without a null check, so they rely on it being loaded.
     */
    private GoodsDetailEntity goodsDetail;
    private GoodsSkuAdapter skuAdapter;
    /**
     * SKU whose attribute path matched the adapter's full selection; null while the selection is
     * incomplete or nothing matched, which turns off the stock cap and the coin comparison.
     */
    private GoodsDetailEntity.GoodsSku selectedSku;


    // 私有属性
    private volatile int buyCount = 1;
    /**
     * Integer part of the fetched balance, compared with buyCount times the SKU price.
     */
    private int coinsBalance = 0;
    private float coinsBalanceFloat = 0;

    @Override
    public void handleArguments(Bundle arguments) {
        // Without an "id" extra, loadGoodsDetail returns early and the screen stays empty.
        goodsId = getIntent().getStringExtra("id");
        // The adapter receives this activity, so it can reach the public selection and stock
        // methods below.
        skuAdapter = new GoodsSkuAdapter(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_goods_detail;
    }

    @Override
    public void initViews() {
        coverBanner = (ConvenientBanner) findViewById(R.id.product_cover_image_viewpager);
        detailBanner = (ConvenientBanner) findViewById(R.id.product_detail_image_viewpager);
        productName = (TextView) findViewById(R.id.product_name);
        productPrice = (TextView) findViewById(R.id.product_price);
        productCategory = (TextView) findViewById(R.id.product_category);
        exchangeButton = (TextView) findViewById(R.id.exchange);
        // Attribute selection panel; toggleCategoryPanel flips it between VISIBLE and GONE, and
        // onExchangeClick checks its visibility.
        categoryPanel = (LinearLayout) findViewById(R.id.select_category);
        skuList = (RecyclerView) findViewById(R.id.product_sku);

        personalCoinsText = (TextView) findViewById(R.id.personal_coins_count);
        categoryContainer = (LinearLayout) findViewById(R.id.select_category);
        coverView = findViewById(R.id.cover_view);
    }


    @Override
    public void initData2(LayoutInflater inflater) {

        setMiddleText(getString(R.string.product_detail_title));
        setRightVisible(false);
        skuList.setLayoutManager(new LinearLayoutManager(this));

        // Header and footer are inflated without a parent and attached to the adapter, so the SKU
        // image, unit price and selection text scroll above the attribute rows and the quantity
        // controls below them.
        View header = LayoutInflater.from(this).inflate(R.layout.activity_goods_detail_header, null);
        View footer = LayoutInflater.from(this).inflate(R.layout.activity_goods_detail_footer, null);

        skuCoverImage = (SimpleDraweeView) header.findViewById(R.id.product_sku_cover_image);
        pricePerUnit = (TextView) header.findViewById(R.id.per_price);
        selectedSkuText = (TextView) header.findViewById(R.id.product_sku_selected);
        addButton = (ImageView) footer.findViewById(R.id.product_add);
        minusButton = (ImageView) footer.findViewById(R.id.product_minus);
        //minusButton should disable on init
        minusButton.setEnabled(false);
        countInput = (EditText) footer.findViewById(R.id.product_count);
        skuAdapter.addHeaderView(header);
        skuAdapter.addFooterView(footer);
        countInput.clearFocus();
        countInput.setSelection(1);

        skuList.setAdapter(skuAdapter);
        skuList.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(this, 0.1f)));

        // The category request is started from the parse of this detail response, not from here.
        loadGoodsDetail();

    }


    @Override
    public void initListeners() {
        coverView.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
        productCategory.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        // Done or Send hides the keyboard and clears focus and the cursor, and returns true to
        // consume the action; any other action returns false so default handling runs.
        countInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean result = false;
                if (i == EditorInfo.IME_ACTION_SEND || i == EditorInfo.IME_ACTION_DONE) {
                    KeyboardUtil.hideKeyboard(GoodsDetailActivity.this);
                    countInput.clearFocus();
                    countInput.setCursorVisible(false);
                    result = true;
                }
                return result;
            }
        });
        countInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (StringUtil.isEmpty(countInput.getText().toString())) {
                    countInput.setText("1");
                }
                try {
                    buyCount = Integer.parseInt(countInput.getText().toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                if (buyCount <= 0) {
                    buyCount = 1;
                    countInput.setText("1");
                }
                // The upper cap applies only once every attribute is chosen and a SKU matched;
                // before that any positive count is accepted.
                if (skuAdapter != null && skuAdapter.isAllSelected() && selectedSku != null && buyCount >= selectedSku.getRemainCount()) {
                    if (buyCount != selectedSku.getRemainCount()) {
                        countInput.setText(selectedSku.getRemainCount()+"");
                    }
                    buyCount = selectedSku.getRemainCount();

                }
                // The coin label and both quantity buttons are recomputed after every edit,
                // including edits made by the clamps above.
                updateCoinsText();
                updateAddButtonState();
            }
        });
    }

    /**
     * When logged in with a matched SKU and a total cost above the balance, shows the
     * insufficient-coins text in the second color and relabels the button to obtain coins;
     * otherwise shows the balance and the exchange label. Example: price 30 and count 4 cost 120,
     * which exceeds a balance of 100, so the insufficient text appears. Logged-out users see a
     * balance of 0. intValue drops any fractional part of the price.
     */
    private void updateCoinsText() {

        // The color is reset on every call so the warning color does not remain after the cost
        // falls back within the balance.
        personalCoinsText.setTextColor(Color.parseColor("#333333"));
        if (UserCenterPrefs.getInstance(GoodsDetailActivity.this).isLoggedIn()) {
            if (skuAdapter != null && skuAdapter.isAllSelected() && selectedSku!=null
                    && buyCount * selectedSku.getPrice().intValue() > coinsBalance) {
                personalCoinsText.setText(getString(R.string.coins_personal_insufficient));
                personalCoinsText.setTextColor(Color.parseColor("#fa5252"));
                exchangeButton.setText(getString(R.string.coins_personal_obtain));
            } else {
                personalCoinsText.setText("我的乐高币："+coinsBalance);
                exchangeButton.setText(getString(R.string.coins_personal_exchange_immediately));
            }
        }else {
            personalCoinsText.setText("我的乐高币："+0);
            exchangeButton.setText(getString(R.string.coins_personal_exchange_immediately));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCoinsBalance();
        selectSkuByAttributes();
        updateCoinsText();
        coverBanner.startTurning(5000L);
        detailBanner.startTurning(5000L);
    }

    @Override
    protected void onStop() {
        super.onStop();
        coverBanner.stopTurning();
        detailBanner.stopTurning();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.exchange:
                onExchangeClick();
                break;
            case R.id.cover_view:
                toggleCategoryPanel();
                break;
            case R.id.product_category:
                toggleCategoryPanel();
                break;
            case R.id.product_minus:
                changeCount(false);
                break;
            case R.id.product_add:
                changeCount(true);
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request code 2 closes this screen as well; other results are ignored.
        if (Activity.RESULT_OK == resultCode && 2 == requestCode) {
            finish();
        }
    }

    private void loadGoodsDetail() {
        if (StringUtil.isEmpty(goodsId)) {
            return;
        }
        // onFinished in loadCategories hides this indicator when that request starts, which is only
        // after the detail parsed with stock above zero; otherwise onFinished here hides it.
        showLoading();
        String url = ApiUrls.productUrlPrefix + goodsId;
        // onSuccess parses the body; onError only hands off to the network check; onFinished
        // dismisses the indicator in the cases the existing note above describes.
        HttpUtils.request(url, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                onDataLoaded(s);
            }

            public void onDataLoaded(String result) {
                LogOut.i(logTag, "getData::onSuccess::" + result);
                if (result != null) {
                    parseGoodsDetail(result);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                NetworkUtils3.checkNetwork(GoodsDetailActivity.this);
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
                if (goodsDetail == null || !goodsDetail.getShelf() || countRemainStock(goodsDetail) <= 0) {
                    dismissLoading();
                }
            }
        });
    }

    /**
     * An off-shelf product, or one whose SKUs have no stock in total, shows a toast and finishes
     * the activity. Otherwise the name and both price labels get the conversion price, the
     * category request starts, and the banners are filled from the cover and detail image lists,
     * each skipped when its list is null or empty.
     */
    private void parseGoodsDetail(String result) {
        HttpRespObjectEntity<GoodsDetailEntity> entity = GsonUtils.fromJson2(result,
                new TypeToken<HttpRespObjectEntity<GoodsDetailEntity>>() {
                }.getType());
        if (entity != null && entity.getData() != null) {
            goodsDetail = entity.getData();
            if (!goodsDetail.getShelf()) {
                ToastUtils.show(GoodsDetailActivity.this,getString(R.string.product_detail_shelf_title));
                finish();
            } else {
                if (countRemainStock(goodsDetail) > 0) {
                    productName.setText(goodsDetail.getName());
                    productPrice.setText(goodsDetail.getConversionPrice());
                    pricePerUnit.setText(goodsDetail.getConversionPrice());

                    // Starting this request here is what hands the loading indicator over to
                    // loadCategories' onFinished.
                    loadCategories(String.valueOf(goodsDetail.getCategoryId()));
                    if (goodsDetail.getCoverImages() != null && goodsDetail.getCoverImages().size() > 0) {
                        coverBanner.setPages(new HolderCreator<BannerViewHolder>() {
                            @Override
                            public BannerViewHolder createHolder() {
                                return new BannerViewHolder();
                            }
                        }, goodsDetail.getCoverImages())
                                .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});

                        // The first argument of setPageTransformer draws pages in reverse order,
                        // as the cube effect requires.
                        coverBanner.getViewPager().setPageTransformer(true, new CubeOutTransformer());
                    }
                    if (goodsDetail.getDetailImages() != null && goodsDetail.getDetailImages().size() > 0) {
                        // The detail banner shows each image's base thumbnail URI, and the same
                        // list goes to the preview.
                        final List<String> detailImageUrls = new ArrayList<>();
                        for (GoodsDetailEntity.DetailImage detailImage : goodsDetail.getDetailImages()) {
                            detailImageUrls.add(detailImage.getBaseThumbnailUri());
                        }
                        detailBanner.setPages(new HolderCreator<BannerViewHolder>() {
                            @Override
                            public BannerViewHolder createHolder() {
                                return new BannerViewHolder();
                            }
                        }, detailImageUrls).setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});
                        detailBanner.getViewPager().setPageTransformer(true, new CubeOutTransformer());
                        detailBanner.setOnItemClickListener(new OnBannerItemClickListener() {
                            @Override
                            public void onItemClick(int position) {
                                // The whole URL list is passed to the preview; the tapped position
                                // is not used.
                                ActivityNavigator.goToPhotoPreview(GoodsDetailActivity.this, detailImageUrls);
                                AnalyticsUtil.trackEvent("app::mall::detail::moreDetail");

                            }
                        });
                    }

                } else {
                    ToastUtils.show(GoodsDetailActivity.this,getString(R.string.product_detail_shelf_title));
                    finish();
                }
            }
        }
    }

    /**
     * Skipped entirely when logged out, leaving coinsBalance as it was. The response data is a
     * string parsed as a float, and it is applied only when the code is 1. Example: "123.9" sets
     * coinsBalance to 123 and coinsBalanceFloat to 123.9; text that fails to parse sets both to 0.
     * updateCoinsText then refreshes the label.
     */
    private void loadCoinsBalance() {
        if (UserCenterPrefs.getInstance(GoodsDetailActivity.this).isLoggedIn()) {
            LogOut.i(logTag, "url" + String.format(ApiUrls.userBalancesFormat, UserCenterPrefs.getInstance(GoodsDetailActivity.this).getUserId()));
            HttpUtils.request(String.format(ApiUrls.userBalancesFormat, UserCenterPrefs.getInstance(GoodsDetailActivity.this).getUserId()), new org.xutils.common.Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    onCoinsLoaded(s);
                }

                public void onCoinsLoaded(String result) {
                    LogOut.i(logTag, "getCoinsBalance::result::" + result);
                    if (StringUtil.isNotEmpty(result)) {
                        HttpRespObjectEntity<String> entity = GsonUtils.fromJson2(result,
                                new TypeToken<HttpRespObjectEntity<String>>() {
                                }.getType());
                        if (entity != null && entity.getData() != null && entity.getCode() == 1) {
                            try {
                                coinsBalance = (int)Float.parseFloat(entity.getData());
                                coinsBalanceFloat = Float.parseFloat(entity.getData());
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                coinsBalance = 0;
                                coinsBalanceFloat = 0;
                            }
                            updateCoinsText();
                        }
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    NetworkUtils3.checkNetwork(GoodsDetailActivity.this);
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }


    /**
     * The category id arrives as a string; an empty id returns before any request, and then the
     * loading indicator set by loadGoodsDetail is not dismissed by this method.
     */
    private void loadCategories(String cid) {
        if (!StringUtil.isNotEmpty(cid)) {
            return;
        }

        String url = ApiUrls.productAttributesUrlPrefix + cid;
        HttpUtils.request(url, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                onCategoriesLoaded(s);
            }

            public void onCategoriesLoaded(String result) {
                LogOut.i(logTag, "getProductCategories::onSuccess::" + result);
                if (StringUtil.isNotEmpty(result)) {
                    HttpRespNorListEntity<GoodsCategoryEntity> entity = GsonUtils.fromJson2(result,
                            new TypeToken<HttpRespNorListEntity<GoodsCategoryEntity>>() {
                            }.getType());
                    if (entity != null && entity.getData() != null) {
                        categories = entity.getData();
                        showCategories(entity.getData());
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                NetworkUtils3.checkNetwork(GoodsDetailActivity.this);

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {
                // Dismisses the indicator whatever the outcome, ending the loading that began in
                // loadGoodsDetail.
                dismissLoading();
            }
        });
    }


    /**
     * Builds the prompt from the prefix, the product category and the group names joined by
     * commas, dropping the trailing comma. Example: groups "Color" and "Size" give prefix +
     * category + "Color,Size". The same text goes to the product label and the panel header.
     */
    private void showCategories(List<GoodsCategoryEntity> categories) {
        for (GoodsCategoryEntity category : categories) {
        }
        skuAdapter.setNewData(categories);

        StringBuffer text = new StringBuffer();
        text.append("请选择").append(goodsDetail.getCategory());
        for (GoodsCategoryEntity model : categories) {
            text.append(model.getName()).append(",");
        }
        if (',' == text.charAt(text.length() - 1)) {
            text.deleteCharAt(text.length() - 1);
        }
        productCategory.setText(text);
        selectedSkuText.setText(text);
        // The first cover image is shown only when the product has one.
        if (goodsDetail.getCoverImages() != null && goodsDetail.getCoverImages().size() > 0) {
            skuCoverImage.setImageURI(goodsDetail.getCoverImages().get(0));
        }
    }

    /**
     * Public so code holding this activity can refresh the display after a selection change. With
     * every group selected, it looks for the SKU whose attribute path equals the adapter's
     * selected ids exactly, so order and separators must match. That SKU sets the image, both
     * prices and the stock cap, and Add is enabled only while the count is below its stock. If
     * nothing matches, selectedSku stays null and the labels keep their previous values. With an
     * incomplete selection, the prompt lists the unselected groups, the cover image and conversion
     * price come back, and Add is enabled.
     */
    public void refreshSkuSelection() {

        if (skuAdapter.isAllSelected()) {
            String title = skuAdapter.getSelectedNames();
            productCategory.setText(title);
            selectedSkuText.setText(title);
            selectedSku = null;
            for (GoodsDetailEntity.GoodsSku sku : goodsDetail.getGoodsSku()) {
                if (sku.getAttrSymbolPath().equals(skuAdapter.getSelectedIds())) {
                    selectedSku = sku;
                    skuCoverImage.setImageURI(sku.getMarkImage());
                    pricePerUnit.setText(""+sku.getPrice());
                    productPrice.setText(""+sku.getPrice());
                    // Example: stock 3 with count 5 lowers the count to 3. The setText below also
                    // runs the text watcher, and Add is then disabled because 3 is not below 3.
                    if (buyCount > sku.getRemainCount()) {
                        buyCount = sku.getRemainCount();
                        countInput.setText(buyCount + "");
                    }
                    addButton.setEnabled(buyCount < sku.getRemainCount());
                    break;
                }
            }
        } else {
            StringBuilder builder = new StringBuilder();
            builder.append("请选择").append(goodsDetail.getCategory());
            builder.append(skuAdapter.getUnselectedNames());
            productCategory.setText(builder);
            selectedSkuText.setText(builder);
            if (goodsDetail.getCoverImages() != null && goodsDetail.getCoverImages().size() > 0) {
                skuCoverImage.setImageURI(goodsDetail.getCoverImages().get(0));
            }
            pricePerUnit.setText(goodsDetail.getConversionPrice());
            productPrice.setText(goodsDetail.getConversionPrice());
            addButton.setEnabled(true);

        }
        // Minus is disabled at a count of 1, so the count cannot drop below 1 by button.
        minusButton.setEnabled(buyCount <= 1 ? false : true);

        updateCoinsText();
    }

    /**
     * Sums remainCount over all SKUs and returns 0 for a null product or an empty SKU list; zero
     * makes parseGoodsDetail close the screen.
     */
    private int countRemainStock(GoodsDetailEntity goodsDetail) {
        int stockCount = 0;
        if (goodsDetail != null && goodsDetail.getGoodsSku() != null && goodsDetail.getGoodsSku().size() > 0) {
            for (GoodsDetailEntity.GoodsSku sku : goodsDetail.getGoodsSku()) {
                stockCount += sku.getRemainCount();
            }
        }
        return stockCount;
    }

    /**
     * Collects the full attribute paths of SKUs with stock above zero; identical paths collapse
     * into one entry, and an empty set means no SKU has stock.
     */
    private HashSet<String> collectInStockPaths(GoodsDetailEntity goodsDetail) {
        HashSet<String> paths = new HashSet<>();
        if (goodsDetail != null && goodsDetail.getGoodsSku() != null && goodsDetail.getGoodsSku().size() > 0) {
            for (GoodsDetailEntity.GoodsSku sku : goodsDetail.getGoodsSku()) {
                if (sku.getRemainCount() > 0) {
                    paths.add(sku.getAttrSymbolPath());
                }
            }
        }
        return paths;
    }

    /**
     * Public accessor over the current goodsDetail, giving an empty set before the detail has
     * loaded.
     */
    public HashSet<String> getInStockSkuPaths() {
        return collectInStockPaths(goodsDetail);
    }

    /**
     * Splits each in-stock path on commas into single attribute symbols. Example: paths "12,30"
     * and "12,31" give {12, 30, 31}, so a symbol that is missing belongs to no SKU with stock.
     */
    private HashSet<String> collectAttrSymbols(GoodsDetailEntity goodsDetail) {
        HashSet<String> paths = new HashSet<>();
        if (goodsDetail != null && goodsDetail.getGoodsSku() != null && goodsDetail.getGoodsSku().size() > 0) {
            for (GoodsDetailEntity.GoodsSku sku : goodsDetail.getGoodsSku()) {
                if (sku.getRemainCount() > 0) {
                    paths.addAll(Arrays.asList(sku.getAttrSymbolPath().split(",")));
                }
            }
        }
        return paths;
    }

    /**
     * Public accessor; gives an empty set while goodsDetail is null.
     */
    public HashSet<String> getAttrSymbols() {
        return collectAttrSymbols(goodsDetail);
    }

    private void toggleCategoryPanel() {
        categoryPanel.setVisibility(categoryPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private boolean selectSkuByAttributes() {
        // Returns false without changing anything when the adapter reports an incomplete
        // selection.
        if (skuAdapter == null || !skuAdapter.isAllSelected()) {
            return false;
        }
        Map<String, Integer> selected = new HashMap<>();
        boolean selectedAll = false;
        StringBuilder selectIds = new StringBuilder();
        if (!selected.isEmpty() && !selected.values().isEmpty()) {
            for (Integer id : selected.values()) {
                selectIds.append(id).append(",");
            }
        }
        if (selectIds.length() > 0) {
            if (',' == selectIds.charAt(selectIds.length() - 1)) {
                selectIds.deleteCharAt(selectIds.length() - 1);
            }
            selectedAll = true;
        } else {
            selectedAll = false;
        }

        if (selectedAll) {
            for (GoodsDetailEntity.GoodsSku sku : goodsDetail.getGoodsSku()) {
                if (selectIds.length() == sku.getAttrSymbolPath().length()) {
                    boolean isRightSku = true;
                    for (Integer attrId : selected.values()) {
                        if (!sku.getAttrSymbolPath().contains(String.valueOf(attrId))) {
                            isRightSku = false;
                            break;
                        }
                    }
                    if (isRightSku) {
                        skuCoverImage.setImageURI(sku.getMarkImage());
                        pricePerUnit.setText(String.valueOf(sku.getPrice()));
                        productPrice.setText(String.valueOf(sku.getPrice()));
                        selectedSku = sku;
                        if (buyCount > sku.getRemainCount()) {
                            buyCount = sku.getRemainCount();
                            countInput.setText(String.valueOf(buyCount));
                        }
                        return true;

                    } else {
                        selectedSku = null;
                    }
                } else {
                    selectedSku = null;
                }
            }
        }
        return false;
    }

    /**
     * Adding is blocked once a matched SKU's count reaches its stock: a toast is shown and Add is
     * disabled. Otherwise the count goes up, or down but never below 1. setText runs the text
     * watcher, which clamps the count again and refreshes the coin label and buttons. Example:
     * pressing Minus at 1 leaves the text at "1".
     */
    private void changeCount(boolean isAdd) {
        boolean outOfStock = false;
        if (isAdd && skuAdapter!=null &&skuAdapter.isAllSelected() && selectedSku != null && buyCount >= selectedSku.getRemainCount()) {
            ToastUtils.show(GoodsDetailActivity.this,"超出库存");
            outOfStock = true;
        } else {
            // The pre-increment and pre-decrement change buyCount before the text is set, so the
            // watcher parses the value already stored.
            countInput.setText(isAdd ? String.valueOf(++buyCount) : buyCount > 1 ? String.valueOf(--buyCount) : String.valueOf(buyCount));
        }
        minusButton.setEnabled(buyCount > 1);
        addButton.setEnabled(!outOfStock);
    }

    /**
     * Runs on every text change, so the stock toast appears whenever the count equals or exceeds
     * the matched SKU's stock, including after a clamp.
     */
    private void updateAddButtonState() {
        boolean outOfStock = false;
        if (skuAdapter!=null &&skuAdapter.isAllSelected() && selectedSku != null && buyCount >= selectedSku.getRemainCount()) {
            ToastUtils.show(GoodsDetailActivity.this,"超出库存");
            outOfStock = true;
        }
        minusButton.setEnabled(buyCount > 1);
        addButton.setEnabled(!outOfStock);
    }

    /**
     * Does nothing if the network check fails. With a matched SKU, a count above stock or no stock
     * at all shows the stock-limit toast. When the cost fits the balance, order confirmation opens
     * with the goods id, SKU id and count; otherwise the recharge event is tracked and the coin
     * task screen opens. Example: balance 100, price 25 and count 4 cost exactly 100, so
     * confirmation opens. With no SKU matched, the first tap opens the attribute panel and a tap
     * while it is open shows a prompt.
     */
    private void onExchangeClick() {
        if (!NetworkUtils3.checkNetwork(this)) {
            return;
        }

        if (skuAdapter != null && skuAdapter.isAllSelected() && selectedSku != null) {
            if (selectedSku.getRemainCount() <= 0 ||selectedSku.getRemainCount()<buyCount) {
                ToastUtils.show(GoodsDetailActivity.this,"库存不足,最大库存量"+selectedSku.getRemainCount());
            } else {
                // A negative integer price also leads to the coin task screen instead of order
                // confirmation.
                if (selectedSku !=null && selectedSku.getPrice().intValue() >= 0 ) {
                    if (buyCount * selectedSku.getPrice().intValue() <= coinsBalance) {
                        ActivityNavigator.goToOrderConfirm(this, goodsId, selectedSku.getId(), buyCount);
                    } else {
                        AnalyticsUtil.trackEvent("app::order_check::recharge_entry");
                        ActivityNavigator.goToGolfTask(this);
                    }
                } else {
                    AnalyticsUtil.trackEvent("app::order_check::recharge_entry");
                    ActivityNavigator.goToGolfTask(this);
                }
            }
        } else {
            if (categoryPanel.getVisibility() == View.VISIBLE) {
                ToastUtils.show(GoodsDetailActivity.this,"请选择商品属性");
            } else {
                toggleCategoryPanel();
            }

        }

    }

}
