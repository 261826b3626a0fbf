/*
 * Merges three lists into one scrolling list: local service entries first, then clickable items,
 * then search cards. getItem maps a flat position into the right list by subtracting the sizes of
 * the lists before it. getView picks a view type by the item's class. Cards are drawn through
 * ResultViewFactory, which marks the first card with a divider. Service rows show a count view on
 * the first row and a divider line on the last service.
 */
package com.evrovan.valdatra.app.search.main;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrovan.valdatra.app.search.new_main.service.SearchEntry;
import com.evrovan.valdatra.app.search.new_navigation.act_entity.YPClickableItem;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.LocalResultItemView;
import com.evrovan.valdatra.app.search.new_navigation.itemviews.SearchResultItemView;
import com.evrovan.valdatra.framework.search.BitmapCache;
import com.evrovan.valdatra.framework.search.SearchItem;

import java.util.ArrayList;
import java.util.List;

public class ResultAdapter extends BaseAdapter{

    /**
     * Cards come last in the list. setCards stores the caller's list directly, and removeLastCard
     * changes that list.
     */
    private ArrayList<SearchItem> cards = new ArrayList<SearchItem>();
    private ArrayList<YPClickableItem> clickableItems = new ArrayList<YPClickableItem>();
    /**
     * Services come first, so the count view and divider checks depend on them starting at
     * position 0.
     */
    private List<SearchEntry> services = new ArrayList<SearchEntry>();
    private ResultViewFactory viewFactory;
    

    public ResultAdapter(Context context, Activity activity, BitmapCache.OnCompleteListener listener){
        viewFactory = new ResultViewFactory(activity, listener);
    }

    @Override
    public int getCount() {
        // For example, 2 services, 3 clickable items and 4 cards give 9 rows.
        return cards.size() + clickableItems.size() + services.size();
    }
    
    @Override
    public Object getItem(int position) {
        int clickableSize = clickableItems.size();
        int servicesSize = services.size();

        // With 2 services, 3 clickable items and 4 cards, position 1 gives services[1], position 4
        // gives clickableItems[2], and position 6 gives cards[6-3-2], which is cards[1].
        return (position < (servicesSize)) ? services.get(position):
                ((position < (servicesSize + clickableSize)) ? clickableItems.get(position - servicesSize) :
                    cards.get(position - clickableSize - servicesSize));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result = convertView;

        Object item = getItem(position);
        if(item instanceof SearchItem){
            SearchItem cardItem = (SearchItem) item;
            if (cardItem != null) {
                int showDivider = isSeparatorPosition(position) ? View.VISIBLE
                        : View.GONE;
                result = viewFactory.render(cardItem, convertView, showDivider);
                if(result != null){
                    // Tagging the view with the card type lets ResultViewFactory reuse it only for
                    // a later card of the same type.
                    result.setTag(cardItem.getType());
                }
            }
        }else if(item instanceof YPClickableItem){
            YPClickableItem data = (YPClickableItem)item;
            // A recycled view is reused only if it is already a clickable item view. Otherwise a
            // new one is built with the data.
            if(convertView instanceof SearchResultItemView){
                result = ((SearchResultItemView)convertView);
                ((SearchResultItemView)result).setData(data);
            }else{
                result = new SearchResultItemView(parent.getContext(),data);
            }
        } else if(item instanceof SearchEntry) {
            SearchEntry entry = (SearchEntry)item;
            LocalResultItemView localResultItemView = null;
            if(convertView instanceof LocalResultItemView) {
                localResultItemView = (LocalResultItemView)convertView;
                localResultItemView.setData(entry);
            } else {
                localResultItemView = new LocalResultItemView(parent.getContext(), entry);
            }
            
            // Position 0 is a service row only when the services list is not empty, since services
            // come first.
            if(isFirstPosition(position)) {
                localResultItemView.showCountView();
            } else {
                localResultItemView.hideCountView();
            }
            
            if(isLastService(position)) {
                localResultItemView.showDividerLine();
            } else {
                localResultItemView.hideDividerLine();
            }
            
            result = localResultItemView;
        }
        return result;
    }
    
    private boolean isSeparatorPosition(int position){
        // True for the first card's position, which follows all services and clickable items. With
        // 2 services and 3 clickable items, that is position 5.
        return position == (clickableItems.size() + services.size());
    }
    
    private boolean isLastService(int position) {
        return position == (services.size() - 1);
    }
    
    private boolean isFirstPosition(int position) {
        return position == 0;
    }

    public void setCards(ArrayList<SearchItem> cards){
        this.cards = cards;
    }
    
    public void setClickableItems(ArrayList<YPClickableItem> items){
        // A null list is ignored and the previous items stay. setServices follows the same rule,
        // but setCards does not.
        if(items != null){
            this.clickableItems = items;
        }
    }
    
    /**
     * Notifies even when there was no card to remove.
     */
    public void removeLastCard(){
        if (!cards.isEmpty()) {
            cards.remove(cards.size() - 1);
        }
        
        notifyDataSetChanged();
    }
    
    public boolean hasCards(){
        return !(cards.isEmpty());
    }

    public void setServices(List<SearchEntry> services) {
        if(services != null) {
            this.services = services;
        }
    }
}
