package ixbevo.clashroyal.traqueurdecoffre;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.PreferencesDAO;
import ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils.Utils;

/**
 * Popup listing the system language and the languages the app ships. A choice is stored and the
 * app restarts, so MainActivity.onCreate applies it.
 */
public class LanguageChangeActivity extends Activity {

    /**
     * Language codes in the order of the language_names array; empty keeps the system language.
     */
    private static final String[] LANGUAGE_CODES = {"", "en", "fr"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_language);

        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ImageView close = findViewById(R.id.close_popup_language);
        Utils.animatePulse(close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ListView languages = findViewById(R.id.languages);
        // A row's position is its index in language_names.
        languages.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.language_names)));
        languages.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes LANGUAGE_CODES, so language_names must list the same
                // entries in the same order. An extra name would throw
                // ArrayIndexOutOfBoundsException here.
                PreferencesDAO.setLang(LANGUAGE_CODES[position]);
                finish();
                // The restart comes after the choice is stored, so startup reads the new language.
                MainActivity.doRestart();
            }
        });
    }
}
