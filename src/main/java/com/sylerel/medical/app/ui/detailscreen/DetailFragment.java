package com.sylerel.medical.app.ui.detailscreen;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.sylerel.medical.app.R;
import com.sylerel.medical.app.data.models.Detail;
import com.sylerel.medical.app.data.models.StaticData;
import com.sylerel.medical.app.data.provider.ContentContract;
import com.sylerel.medical.app.events.EventBusProvider;
import com.sylerel.medical.app.events.MessageEvent;
import com.sylerel.medical.app.events.SelectionEvent;

/**
 * Shows one item's definition, found by the "item_id" or "url" argument, and records it in the
 * history; a link in the definition is posted as a MessageEvent.
 */
public class DetailFragment extends Fragment {

    private static final String BASE_URL = "file:///android_asset/";

    private WebView webView;

    public static DetailFragment newInstance(Bundle arguments) {
        DetailFragment fragment = new DetailFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(requireContext());
        webView.getSettings().setDefaultFontSize(StaticData.fontSize);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Not sticky: the next detail screen must not open the link again.
                EventBusProvider.getBus().post(new MessageEvent(Uri.parse(url).getLastPathSegment()));
                return true;
            }
        });
        return webView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        DetailViewModel viewModel = ViewModelProviders.of(this).get(DetailViewModel.class);
        viewModel.loadDetail(getArguments());
        viewModel.detail.observe(getViewLifecycleOwner(), this::show);
    }

    private void show(Detail detail) {
        String html;
        if (!detail.error.isEmpty()) {
            html = TextUtils.htmlEncode(detail.error);
        } else if (detail.id == 0) {
            html = getString(R.string.item_not_found);
        } else {
            html = detail.getHTML(requireContext());
            requireContext().getContentResolver().insert(
                    ContentUris.withAppendedId(ContentContract.HistoryUris.ITEM_URI, detail.id), null);
            SelectionEvent title = new SelectionEvent();
            title.selection = detail.name;
            EventBusProvider.getBus().postSticky(title);
        }
        webView.loadDataWithBaseURL(BASE_URL, html, "text/html", "utf-8", null);
    }
}
