package com.evrovan.valdatra.app.search.main;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.evrovan.valdatra.app.search.main.result.DianpingResultView;
import com.evrovan.valdatra.app.search.main.result.MoreResultView;
import com.evrovan.valdatra.app.search.main.result.NearbyResultView;
import com.evrovan.valdatra.app.search.main.result.NormalResultView;
import com.evrovan.valdatra.app.search.main.result.NumberInfoResultView;
import com.evrovan.valdatra.app.search.main.result.OperatorResultView;
import com.evrovan.valdatra.app.search.main.result.PartnerBigResultView;
import com.evrovan.valdatra.app.search.main.result.PartnerResultView;
import com.evrovan.valdatra.app.search.main.result.SearchResultView;
import com.evrovan.valdatra.app.search.main.result.TitleResultView;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.framework.search.BitmapCache;
import com.evrovan.valdatra.framework.search.SearchItem;

/**
 * Picks a result view class from a SearchItem's type, and for type 20 also its option, then fills
 * a view for the item.
 */
public class ResultViewFactory {

    private Context appContext = ServiceLocator.getInstance().getContext();
    private Activity activity;
    private BitmapCache.OnCompleteListener listener;

    private SearchResultView headerRenderer;
    private SearchResultView footerRenderer;
    private SearchResultView listRenderer;
    private SearchResultView summaryRenderer;
    private SearchResultView phoneRenderer;
    private SearchResultView shopRenderer;
    private SearchResultView menuRenderer;
    private SearchResultView mapRenderer;
    private SearchResultView tagRenderer;

    public ResultViewFactory(Activity activity, BitmapCache.OnCompleteListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Returns null for an unmapped type, or for type 20 with an option other than 6 or 7. showLine
     * is a View visibility constant handed to the renderer.
     */
    public View render(SearchItem item, View convertView, int showLine) {
        View result = null;

        int type = item.getType();
        int option = item.getOption();

        SearchResultView renderer = rendererFor(type, option);
        if (renderer != null) {
            renderer.setResultTypeVisibility(showLine);
            result = renderCard(item, convertView, renderer);
        }

        return result;
    }

    /**
     * Each renderer field is only read here. While a field is null, a new view object is built on
     * every call, using the application context.
     */
    private SearchResultView rendererFor(int type, int option) {
        SearchResultView result = null;

        switch (type) {

            case 5001: {
                result = (shopRenderer == null ? new TitleResultView(appContext)
                        : shopRenderer);
            }
                break;
            case 15: {
                result = (listRenderer == null ? new NumberInfoResultView(
                        appContext) : listRenderer);
            }
                break;

            case 5000: {
                result = (summaryRenderer == null ? new MoreResultView(
                        appContext) : summaryRenderer);
            }
                break;
            case 1: {
                result = (headerRenderer == null ? new NormalResultView(
                        appContext, activity) : headerRenderer);
            }
                break;

            case 5: {
                result = (mapRenderer == null ? new OperatorResultView(
                        appContext, activity, listener) : mapRenderer);
            }
                break;
            case 25: {
                result = (footerRenderer == null ? new NearbyResultView(
                        appContext) : footerRenderer);
            }
                break;
            case 10: {
                result = (phoneRenderer == null ? new DianpingResultView(
                        appContext, activity, listener) : phoneRenderer);
            }
                break;

            case 20: {
                // Type 20 maps only options 6 and 7. Any other option leaves result null.
                if (option == 6) {
                    result = (menuRenderer == null ? new PartnerResultView(
                            appContext, listener) : menuRenderer);
                } else if (option == 7) {
                    result = (tagRenderer == null ? new PartnerBigResultView(
                            appContext, listener) : tagRenderer);
                }
            }
                break;

        }

        return result;
    }

    private View renderCard(SearchItem item, View convertView,
            SearchResultView renderer) {
        View result = null;
        int type = item.getType();
        // convertView is passed on only when its tag matches the item type, so a view built for
        // another card type is not refilled. Otherwise the renderer gets null and builds a new
        // view.
        if (isSameCardType(convertView, type)) {
            result = renderer.getView(item, convertView);
        } else {
            result = renderer.getView(item, null);
        }

        return result;
    }

    private boolean isSameCardType(View convertView, int type) {
        boolean result = false;
        // Any tag is assumed to be an Integer. Unboxing makes == compare values, not object
        // identity.
        result = (convertView != null && convertView.getTag() != null
                && (Integer) convertView.getTag() == type);
        return result;
    }

}
