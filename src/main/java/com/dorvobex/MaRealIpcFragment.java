/*
 * Places a video view, supplied from outside, into this fragment's layout. setReal must be called
 * before onActivityCreated, because that method adds m_realView to the layout without a null
 * check.
 */
package com.dorvobex;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenratro.MaBaseVideoActivity;
import com.zenratro.VideoBaseView;
import com.cyrevik.R;

public class MaRealIpcFragment extends Fragment {

	private LinearLayout m_layoutVideo;
	private VideoBaseView m_realView;
	private MaBaseVideoActivity m_maVideoActivity;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof MaBaseVideoActivity) {
			// getActivity() already returns the host after super.onAttach, so this matches the
			// context that was checked.
			m_maVideoActivity = (MaBaseVideoActivity) getActivity();
        }
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_ma_real, container, false);
		m_layoutVideo = (LinearLayout) view.findViewById(R.id.layout_video);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The view must have no parent at this point, or the add fails. setReal detaches only the
		// previous view, not the new one.
		m_layoutVideo.addView(m_realView);
	}

	public void setReal(VideoBaseView view) {
		// Removes the old view from whatever parent holds it before it is replaced.
		if (m_realView != null && m_realView.getParent() != null) {
			((ViewGroup) m_realView.getParent()).removeView(m_realView);
		}
		m_realView = view;
		m_realView.setShowBorder(false);
	}
	
}
