package com.beldezo.themes_combined;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldezo.landing.LandingScreen;
import com.beldezo.util.LockerUtil;
import com.dalrotia.mydevicelock.R;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Lists the themes kept by ThemesStorageHelper, marks the active one and applies a theme on tap.
 * The custom theme (id 0) can take a background picked from the gallery.
 */
public class ThemesCombinedFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final int REQUEST_PICK_CUSTOM_BG = 3000;
    private ArrayList<ThemeModel> themes = new ArrayList<>();
    private ThemesGridAdapter themesAdapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.themes_combined_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        GridView themesGrid = (GridView) getView().findViewById(R.id.themes_combined_gridview);
        themesAdapter = new ThemesGridAdapter();
        themesGrid.setAdapter(themesAdapter);
        themesGrid.setOnItemClickListener(this);
        ((LinearLayout) getView().findViewById(R.id.themes_combined_custom_bg_lay)).setOnClickListener(this);
        loadThemes();
        try {
            LandingScreen landingActivity = (LandingScreen) getActivity();
            if (landingActivity != null) {
                landingActivity.initHelpScreen();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LockerUtil.updateLeftMenuCurrentItem(getActivity(), 3);
    }

    private void loadThemes() {
        themes = ThemesStorageHelper.getListOfThemes(getActivity());
        // The files come in directory order; the grid shows them by id, the custom theme first.
        Collections.sort(themes, new Comparator<ThemeModel>() {
            @Override
            public int compare(ThemeModel a, ThemeModel b) {
                return a.getThemeId() - b.getThemeId();
            }
        });
        themesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ThemesStorageHelper.setActiveTheme(getActivity(), themes.get(position));
        themesAdapter.notifyDataSetChanged();
        LockerUtil.displayToast(getActivity(), getResources().getString(R.string.applied));
    }

    /**
     * The custom-background button: picks an image from the gallery for the custom theme.
     */
    @Override
    public void onClick(View v) {
        Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pick, REQUEST_PICK_CUSTOM_BG);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_CUSTOM_BG || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        File customBg = ThemesStorageHelper.getCustomBgImagePath(getActivity());
        if (customBg == null) {
            return;
        }
        try {
            InputStream in = getActivity().getContentResolver().openInputStream(data.getData());
            FileUtils.copyInputStreamToFile(in, customBg);
            // The custom theme keeps its colours and shows the copied image, and becomes active.
            ThemeModel customTheme = ThemesStorageHelper.getCustomTheme(getActivity());
            customTheme.setBgImage(Uri.fromFile(customBg));
            ThemesStorageHelper.saveThemeIntoFile(customTheme, getActivity());
            ThemesStorageHelper.setActiveTheme(getActivity(), customTheme);
            loadThemes();
            LockerUtil.displayToast(getActivity(), getResources().getString(R.string.applied));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ThemesGridAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return themes.size();
        }

        @Override
        public Object getItem(int position) {
            return themes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.themes_combined_row, parent, false);
            }
            ThemeModel theme = themes.get(position);
            ImageView preview = (ImageView) convertView.findViewById(R.id.themes_combined_row_preview);
            preview.setImageResource(theme.getThumbnailId());
            ((TextView) convertView.findViewById(R.id.themes_combined_row_name)).setText(theme.getThemeName());
            convertView.findViewById(R.id.themes_combined_row_selection).setVisibility(
                    ThemesStorageHelper.isThemeActive(getActivity(), theme.getThemeId()) ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
