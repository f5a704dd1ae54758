/*
 * Builds one guide page from its argument bundle. The title and text strings go straight into
 * their views, and the image is looked up by drawable name at run time. A page without a usable
 * image hides the image view.
 */
package com.jalrafen.audiobible.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.jalrafen.audiobible.R;

/**
 * One page of the guide: its title, its text and the drawable named by "imageName", if any.
 */
public class GuidePageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guide_page, container, false);
        // Throws when the fragment was created without arguments.
        Bundle data = requireArguments();

        ((TextView) view.findViewById(R.id.guide_page_title)).setText(data.getString("title"));
        ((TextView) view.findViewById(R.id.guide_page_text)).setText(data.getString("text"));

        ImageView image = view.findViewById(R.id.guide_page_image);
        String imageName = data.getString("imageName");
        // A null or empty name skips the lookup. getIdentifier also returns 0 for a name that has
        // no drawable, so both cases end in the else branch.
        int imageId = TextUtils.isEmpty(imageName) ? 0
                : getResources().getIdentifier(imageName, "drawable", requireContext().getPackageName());

        if (imageId != 0) {
            image.setImageResource(imageId);
        } else {
            // GONE also frees the image's space in the layout.
            image.setVisibility(View.GONE);
        }

        return view;
    }
}
