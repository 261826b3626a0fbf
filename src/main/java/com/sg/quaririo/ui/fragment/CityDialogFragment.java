/*
 * Shows a translucent full-screen dialog that searches either cities or detailed addresses within
 * a given city, depending on the type argument. newInstance stores the type and city, onCreate
 * reads them back and picks the presenter, and onCreateView builds the views and adapter and then
 * runs an initial search with null text. Each text change calls the presenter again with the
 * adapter to fill. The presenter searches either the full source or only the rows already shown,
 * based on how the new text relates to mLastText. Tapping the outer frame removes the fragment.
 */
package com.sg.quaririo.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sg.quaririo.R;
import com.sg.quaririo.ui.adapter.factory.QuariRioAddressAdapterTypeFactory;
import com.sg.quaririo.ui.presenter.address.CityAddressPresenter;
import com.sg.quaririo.ui.presenter.address.DetialAddressPresenter;
import com.sg.quaririo.ui.presenter.address.IAddressPresenter;
import com.evrovan.adapter.ListAdapter;

public class CityDialogFragment extends DialogFragment {
    private TextView mTVTitle;
    private FrameLayout mFLAll;
    private EditText mETSearch;
    private RecyclerView mRVCity;
    private ListAdapter mAdatper;
    private IAddressPresenter mPresenter;

    // 4353: city selection; any other value selects the detailed address
    private int mType = 4353;

    /**
     * Trimmed text from the previous change; it stays null until the first edit.
     */
    private String mLastText;

    // the chosen city, whose places the address tips list
    private String mCity;

    public static CityDialogFragment newInstance(int type, String city) {
        CityDialogFragment fragment = new CityDialogFragment();
        // The type and city are passed through arguments, so a recreated fragment keeps them.
        Bundle args = new Bundle();
        args.putInt("type", type);
        args.putString("city", city);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Missing arguments keep the 4353 default, and the city may be null.
            mType = args.getInt("type", 4353);
            mCity = args.getString("city");
        }
        // The dialog uses a translucent window with no title bar, so the inflated frame acts as
        // the whole screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
        if (mType == 4353) {
            mPresenter = new CityAddressPresenter();
        } else {
            DetialAddressPresenter presenter = new DetialAddressPresenter();
            // The detail presenter gets the city before any search runs.
            presenter.setCity(mCity);
            mPresenter = presenter;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFLAll = (FrameLayout) inflater.inflate(R.layout.dialog_fragment_city_choose, container, false);
        // A tap on the root frame removes the dialog. commitAllowingStateLoss lets this proceed
        // even after the activity saved its state, though the removal may then be lost on restore.
        mFLAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.remove(CityDialogFragment.this);
                ft.commitAllowingStateLoss();
            }
        });
        mETSearch = ((EditText) mFLAll.findViewById(R.id.et_search));
        mETSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    mETSearch.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                } else {
                    mETSearch.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            }
        });
        mTVTitle = (TextView) mFLAll.findViewById(R.id.tv_title);
        final TextView tvExmaple = (TextView) mFLAll.findViewById(R.id.text_example);
        final View viewExample = mFLAll.findViewById(R.id.view_example);
        if (mType == 4353) {
            mTVTitle.setText("收货城市");
            tvExmaple.setVisibility(View.GONE);
            viewExample.setVisibility(View.GONE);
        } else {
            mTVTitle.setText("收货地址");
        }
        mETSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is trimmed, so input of only spaces takes the clearing branch below.
                String text = mETSearch.getText().toString().trim();
                if (text.length() > 0) {
                    // When the text no longer holds the last text, the search runs again on the
                    // full source, because earlier results were narrowed by the last text.
                    if (mLastText != null && !text.contains(mLastText)) {
                        // For example, deleting from "北京" back to "北" gives text that doesn't
                        // contain "北京", so the full search runs.
                        mPresenter.searchInfo(mAdatper, text);
                    } else {
                        // text grew: narrow down the current results
                        if (mAdatper.getItemCount() > 0) {
                            // When the text grows around the last text, the search filters the
                            // current list, e.g. going from "北" to "北京" searches only the rows
                            // that matched "北".
                            mPresenter.searchInfo(mAdatper, mAdatper.getDataList(), text);
                        } else {
                            // An empty adapter means there is nothing to narrow, so the full
                            // source is searched.
                            mPresenter.searchInfo(mAdatper, text);
                        }
                    }
                    tvExmaple.setVisibility(View.GONE);
                    viewExample.setVisibility(View.GONE);
                } else {
                    // After clearing, mLastText becomes "", which every later text contains. The
                    // next search therefore takes the narrowing branch, finds the adapter empty
                    // and searches the full source. The example views are not shown again.
                    mAdatper.clear();
                    mAdatper.notifyDataSetChanged();
                }
                mLastText = text;
            }
        });
        mETSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes every editor action, so the keyboard's action key does
                // nothing further.
                return true;
            }
        });
        mRVCity = (RecyclerView) mFLAll.findViewById(R.id.rv_city);
        mRVCity.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter is created after the watcher that uses it, which is fine because the watcher
        // only runs on later edits.
        mAdatper = new ListAdapter(mRVCity.getContext(), new QuariRioAddressAdapterTypeFactory());
        mRVCity.setAdapter(mAdatper);
        // The initial search passes null text and fills the list before any typing.
        mPresenter.searchInfo(mAdatper, null);
        return mFLAll;
    }
}
