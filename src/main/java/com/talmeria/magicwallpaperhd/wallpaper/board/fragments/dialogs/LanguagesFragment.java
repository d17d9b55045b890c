/*
 * Single-choice dialog of languages, where language_codes and language_names are parallel arrays
 * matched by index. The stored code marks the checked row; a tap stores the new code, sets it as
 * the default locale and in the application resources' configuration, closes the dialog and
 * recreates the activity so its views load strings in that language.
 */
package com.talmeria.magicwallpaperhd.wallpaper.board.fragments.dialogs;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmeria.magicwallpaperhd.R;
import com.talmeria.magicwallpaperhd.wallpaper.board.preferences.AppSettings;

import java.util.Arrays;
import java.util.Locale;

/**
 * Lists the languages the app has strings for; the chosen one is stored and applied.
 */
public class LanguagesFragment extends DialogFragment {
    @BindView(R.id.listview)
    ListView mListView;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getActivity(), R.layout.fragment_languages, null);
        ButterKnife.bind(this, view);
        String[] codes = getResources().getStringArray(R.array.language_codes);
        mListView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.language_names)));
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The stored code's index in the codes array picks the row that shows as checked.
        mListView.setItemChecked(Arrays.asList(codes).indexOf(AppSettings.get(getActivity()).getLanguage()), true);
        mListView.setOnItemClickListener((parent, v, position, id) -> {
            // Stored first, so the choice outlives this process after the in-memory locale change
            // below.
            AppSettings.get(getActivity()).setLanguage(codes[position]);
            Locale locale = new Locale(codes[position]);
            Locale.setDefault(locale);
            Resources resources = getActivity().getApplicationContext().getResources();
            Configuration configuration = resources.getConfiguration();
            configuration.setLocale(locale);
            // Changes the shared application resources, so later string lookups through the
            // application context also use the new locale.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            dismiss();
            // Recreation rebuilds the activity's views, which reload their text under the new
            // configuration.
            getActivity().recreate();
        });
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.languages_title)
                .setView(view)
                .create();
    }
}
