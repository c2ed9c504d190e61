package ixbevo.clashroyal.traqueurdecoffre.eu.tudor.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The arena spinner's adapter: one row per arena name.
 */
public class CustomArrayAdapter extends ArrayAdapter<String> {

    public CustomArrayAdapter(Context context, int resource, List<String> objects) {
        // Adds nothing to ArrayAdapter. The resource is the row layout, and each row shows its
        // string.
        super(context, resource, objects);
    }
}
