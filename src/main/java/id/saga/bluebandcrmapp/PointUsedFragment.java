/*
 * Fragment that only inflates the fragment_point_used layout without attaching it, so the fragment
 * manager adds it; it holds no state.
 */
package id.saga.bluebandcrmapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.welritix.com.R;

public class PointUsedFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_point_used, container, false);
    }
}
