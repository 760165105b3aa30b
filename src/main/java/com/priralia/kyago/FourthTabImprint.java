/*
 * Shows the imprint text in the app's link colour with linked web and e-mail addresses. It also
 * links the phrase "Bestimmungen zum Datenschutz" to the app's legal page with index 1, the same
 * target FourthTabGtc uses for that phrase.
 */
package com.priralia.kyago;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.regex.Pattern;

public class FourthTabImprint extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_about_imprint, container, false);

		TextView noteView = (TextView) view.findViewById(R.id.textViewImprint);

		// Pattern matching the phrase to link
		Pattern phraseMatcher;
		// URL the matched phrase links to
		String phraseURL;

		noteView.setLinkTextColor(getResources().getColor(R.color.kyago_tabbar_act));
		// This call clears existing URL spans, so it comes before the phrase link.
		Linkify.addLinks(noteView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

		phraseMatcher = Pattern.compile("Bestimmungen zum Datenschutz");
		phraseURL = "com.priralia.kyago://showlegal/1/";

		// The matched phrase is appended to the scheme prefix, so the link ends in
		// "showlegal/1/Bestimmungen zum Datenschutz".
		Linkify.addLinks(noteView, phraseMatcher, phraseURL);

		return view;

	}

}
