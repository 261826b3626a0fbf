/*
 * Chooses how to draw a search card from its type and, for type 20, its option, and returns the
 * view built by the matching result renderer. render sets the divider visibility on the renderer
 * and hands off to renderCard. renderCard passes the recycled view on only when its tag holds the
 * same card type, which ResultAdapter sets after each render. Any other type, or type 20 with an
 * option other than 6 or 7, yields a null view.
 */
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

public class ResultViewFactory {

    /**
     * Renderers are built with the application context from the service locator. The activity is
     * passed as well to those that need it.
     */
    private Context appContext = ServiceLocator.getInstance().getContext();
    private Activity activity;
    private BitmapCache.OnCompleteListener listener;

    /**
     * Each field is checked before a renderer is built, but nothing in this class assigns them, so
     * each call builds a new renderer.
     */
    private SearchResultView normalRenderer;
    private SearchResultView nearbyRenderer;
    private SearchResultView numberInfoRenderer;
    private SearchResultView moreRenderer;
    private SearchResultView dianpingRenderer;
    private SearchResultView titleRenderer;
    private SearchResultView partnerRenderer;
    private SearchResultView operatorRenderer;
    private SearchResultView partnerBigRenderer;

    public ResultViewFactory(Activity activity, BitmapCache.OnCompleteListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * showLine is a View visibility constant, VISIBLE or GONE, chosen by the adapter for the first
     * card. Returns null when no renderer matches the type.
     */
    public View render(SearchItem item, View convertView, int showLine) {
        View result = null;

        int type = item.getType();
        int option = item.getOption();

        SearchResultView renderer = rendererFor(type, option);
        if (renderer != null) {
            // The visibility is set on the renderer before it builds the view, so the renderer
            // applies it to the card it returns.
            renderer.setResultTypeVisibility(showLine);
            result = renderCard(item, convertView, renderer);
        }

        return result;
    }

    private SearchResultView rendererFor(int type, int option) {
        SearchResultView result = null;

        switch (type) {

            case 5001: {
                result = (titleRenderer == null ? new TitleResultView(appContext)
                        : titleRenderer);
            }
                break;
            case 15: {
                result = (numberInfoRenderer == null ? new NumberInfoResultView(
                        appContext) : numberInfoRenderer);
            }
                break;

            case 5000: {
                result = (moreRenderer == null ? new MoreResultView(
                        appContext) : moreRenderer);
            }
                break;
            case 1: {
                result = (normalRenderer == null ? new NormalResultView(
                        appContext, activity) : normalRenderer);
            }
                break;

            case 5: {
                result = (operatorRenderer == null ? new OperatorResultView(
                        appContext, activity, listener) : operatorRenderer);
            }
                break;
            case 25: {
                result = (nearbyRenderer == null ? new NearbyResultView(
                        appContext) : nearbyRenderer);
            }
                break;
            case 10: {
                result = (dianpingRenderer == null ? new DianpingResultView(
                        appContext, activity, listener) : dianpingRenderer);
            }
                break;

            case 20: {
                // Type 20 is split by option: 6 and 7 get different partner renderers. Any other
                // option leaves the result null.
                if (option == 6) {
                    result = (partnerRenderer == null ? new PartnerResultView(
                            appContext, listener) : partnerRenderer);
                } else if (option == 7) {
                    result = (partnerBigRenderer == null ? new PartnerBigResultView(
                            appContext, listener) : partnerBigRenderer);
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
        // A recycled view of another card type is dropped, and the renderer inflates a fresh one
        // from null.
        if (isSameCardType(convertView, type)) {
            result = renderer.getView(item, convertView);
        } else {
            result = renderer.getView(item, null);
        }

        return result;
    }

    private boolean isSameCardType(View convertView, int type) {
        boolean result = false;
        // The tag is expected to be an Integer set by ResultAdapter. A view with no tag is never
        // reused.
        result = (convertView != null && convertView.getTag() != null
                && (Integer) convertView.getTag() == type);
        return result;
    }

}
