/*
 * Shows one page of an intro sequence as a single image chosen by a position number. newInstance
 * stores the position in the fragment arguments, onCreate reads it back, and onCreateView maps it
 * to a drawable.
 */
package com.nornetec.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nornetec.R;
import com.nornetec.data.content.BundleExtra;

public class IntroFragment extends BaseFragment {

    /**
     * Page index read from the arguments in onCreate and used in onCreateView.
     */
    private int position;

    /**
     * The position travels in the arguments Bundle rather than a constructor, so it is still there
     * when the system recreates the fragment.
     */
    public static IntroFragment newInstance(int position){
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putInt(BundleExtra.EXTRA_INT1, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Bundle.getInt returns 0 when the key is absent, which selects the first image.
        position = getArguments().getInt(BundleExtra.EXTRA_INT1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_intro, container,
                false);

        ImageView imageView = (ImageView)rootView.findViewById(R.id.image);
        // Positions other than 0, 1 and 2 set no image, so the ImageView keeps whatever the layout
        // gives it.
        switch (position){
            case 0: imageView.setImageResource(R.drawable.img_intro_1); break;
            case 1: imageView.setImageResource(R.drawable.img_intro_2); break;
            case 2: imageView.setImageResource(R.drawable.img_intro_3); break;
        }

        return rootView;
    }
}
