/*
 * Builds one page of a four-slide signature-training walkthrough. newInstance stores the slide
 * index in the fragment's argument bundle, onCreate reads it back, and onCreateView inflates the
 * shared slide layout so that initUi can fill its title, text and image for that index. The second
 * slide is styled differently: one word of its text is drawn in a script font at double size.
 * onAttach requires the hosting context to implement OnFragmentInteractionListener and keeps it as
 * the listener until onDetach.
 */
package com.beldezo.util;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrotia.mydevicelock.R;

/**
 * predefined slides for the "Train Signature" activity.
 * Activities that contain this fragment must implement the
 * {@link SignatureWizardFragment.OnFragmentInteractionListener} interface
 * to handle interaction events.
 */
public class SignatureWizardFragment extends Fragment {
    /**
     * Bundle key that newInstance writes and onCreate reads; if the two differ, the index is never
     * found and the slide falls back to 0.
     */
    private static final String SLIDE_IDX = "indexOfTheSlide";

    // Store instance variables
    private int slideIdx = 0;

    /**
     * Set in onAttach and cleared in onDetach, so it is non-null only while the fragment is
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The framework re-creates fragments through this no-argument constructor, so the slide index
     * has to travel in the arguments bundle rather than as a constructor parameter.
     */
    public SignatureWizardFragment() {
        // Required empty public constructor
    }

    /**
     *
     * @param page is the index of the corresponding slide
     * @return A new instance of fragment SignatureWizardFragment.
     */
    public static SignatureWizardFragment newInstance(int page) {
        SignatureWizardFragment fragment = new SignatureWizardFragment();
        Bundle args = new Bundle();
        args.putInt(SLIDE_IDX, page);
        // The arguments bundle is restored along with the fragment, so the index survives
        // re-creation, which a plain field set here would not.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, slideIdx keeps its default of 0 and the first slide is shown.
        if (getArguments() != null) {
            slideIdx = getArguments().getInt(SLIDE_IDX);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this slide
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.signature_wizard_slide,
                container, false);

        // initUi looks up the slide views inside rootView, so it can only run after inflation.
        initUi(rootView);

        return rootView;
    }

    private void initUi(View parentView) {
        TextView slideTitle = (TextView) parentView.findViewById(R.id.slide_title);
        TextView slideText = (TextView) parentView.findViewById(R.id.slide_text);
        ImageView slideImage = (ImageView) parentView.findViewById(R.id.slide_image);
        // Indexes 0 to 3 select the four slides; any other value leaves the inflated layout's own
        // contents untouched.
        switch (slideIdx) {
            case 0:
                slideTitle.setText(R.string.train_wizard_title_1);
                slideText.setText(R.string.train_wizard_text_1);
                slideImage.setImageResource(R.drawable.slide_1_w282dp);
                break;
            case 1:
                slideTitle.setText(R.string.train_wizard_title_2);
                String textLine = getResources().getString(R.string.train_wizard_text_2);
                String wordInScript = getResources().getString(
                        R.string.train_wizard_text_2_in_script_word);
                int startPos = textLine.indexOf(wordInScript);
                int endPos = startPos + wordInScript.length();
                // Example: in the text "Draw your signature" with the word "signature", indexOf
                // gives 10 and endPos 19, then startPos becomes 9 so the span covers " signature".
                // If the word is missing, indexOf returns -1 and startPos becomes -2. If the word
                // sits at position 0, startPos becomes -1. Either way the else branch shows the
                // plain text.
                startPos--; // to include space before the word
                if (startPos >= 0) {
                    Typeface scriptFont = Typeface.createFromAsset( getActivity().getAssets(),
                            "alex-brush.regular.ttf");
                    Spannable sb = new SpannableString( textLine );
                    // SPAN_EXCLUSIVE_INCLUSIVE keeps the font span from growing at its start but
                    // lets it grow at its end.
                    sb.setSpan( new CustomTypefaceSpan("", scriptFont ), startPos, endPos,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    sb.setSpan(new RelativeSizeSpan(2f), startPos, endPos, 0);
                    slideText.setText(sb);
                    // A multiplier of 0.65 tightens lines to 65% of their normal height; this
                    // happens only on this slide, alongside the doubled word size.
                    slideText.setLineSpacing(0f,0.65f);
                } else {
                    slideText.setText(R.string.train_wizard_text_2);
                }
                slideImage.setImageResource(R.drawable.slide_2_w268dp);
                break;
            case 2:
                slideTitle.setText(R.string.train_wizard_title_3);
                slideText.setText(R.string.train_wizard_text_3);
                slideImage.setImageResource(R.drawable.slide_3_w268dp);
                break;
            case 3:
                slideTitle.setText(R.string.train_wizard_title_4);
                slideText.setText(R.string.train_wizard_text_4);
                slideImage.setImageResource(R.drawable.slide_4_w268dp);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here makes a host without the listener fail as soon as the fragment attaches.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps the detached fragment from holding on to its former
        // activity.
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onSlideChanged(int idx);
    }
}
