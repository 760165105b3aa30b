/*
 * Shows the data-privacy text with linked web and e-mail addresses in the app's link colour. It
 * also turns one phrase into a link to the app's own scheme, which opens the legal page with index
 * 2.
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

public class FourthTabDataprivacy extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_about_dataprivacy, container, false);

		TextView noteView = (TextView) view.findViewById(R.id.textViewDataPrivacy);

		noteView.setLinkTextColor(getResources().getColor(R.color.kyago_tabbar_act));

		// Link web addresses and e-mail addresses in the text
		Linkify.addLinks(noteView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

		Pattern phraseMatcher;
		String phraseURL;

		// Link the phrase to the in-app legal page
		phraseMatcher = Pattern.compile("Rahmen der Nutzungsbedingungen");
		phraseURL = "com.priralia.kyago://showlegal/2/";
		
		Linkify.addLinks(noteView, phraseMatcher, phraseURL);
		
		
		return view;

	}
}
