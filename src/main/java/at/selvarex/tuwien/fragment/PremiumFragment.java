/*
 * Shows the premium screen: either an offer with a purchase button or a message that premium is
 * active, chosen by the premium flag. setPremium may be called at any time. updatePremium only
 * touches the views once onViewCreated has found them, and onViewCreated applies the current flag
 * itself, so a value set before the view exists is kept. The purchase button hands off to
 * MainActivity, and the fragment's toolbar becomes the activity's action bar with an up arrow.
 */
package at.selvarex.tuwien.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import at.selvarex.tuwien.R;
import at.selvarex.tuwien.activity.MainActivity;
import at.selvarex.tuwien.listener.ImageViewDeveloperUnlockListener;

public class PremiumFragment extends Fragment {
    private MainActivity activity;
    private Button buttonGetPremium;
    private TextView textPremium;
    private TextView textYouArePremium;
    /**
     * Defaults to not premium, so the offer shows until setPremium(true) is called.
     */
    private boolean premium = false;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_premium, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        buttonGetPremium = (Button) view.findViewById(R.id.button_get_premium);
        textPremium = (TextView) view.findViewById(R.id.text_premium);
        textYouArePremium = (TextView) view.findViewById(R.id.text_you_are_premium);

        ImageView imageViewPremium = (ImageView) view.findViewById(R.id.image_premium);
        // Taps on the premium image go to ImageViewDeveloperUnlockListener.
        imageViewPremium.setOnClickListener(new ImageViewDeveloperUnlockListener());

        // Applies the stored flag before any click can happen, so the first frame already shows
        // the right state.
        updatePremium();

        buttonGetPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.purchasePremium();
            }
        });

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        if (activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    /**
     * Update the views for showing the premium state
     */
    private void updatePremium() {
        // All three views are null until onViewCreated finds them; before that a call only leaves
        // the flag stored.
        if (buttonGetPremium != null && textPremium != null && textYouArePremium != null) {
            // Exactly one state is visible: premium hides the offer text and button and shows the
            // confirmation, otherwise the reverse.
            if (premium) {
                buttonGetPremium.setVisibility(View.GONE);
                textPremium.setVisibility(View.GONE);
                textYouArePremium.setVisibility(View.VISIBLE);
            } else {
                buttonGetPremium.setVisibility(View.VISIBLE);
                textPremium.setVisibility(View.VISIBLE);
                textYouArePremium.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set premium or not
     *
     * @param premium Premium or not
     */
    public void setPremium(boolean premium) {
        this.premium = premium;
        updatePremium();
    }
}
