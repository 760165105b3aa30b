package com.priralia.kyago;

import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Terms page. It links the data privacy phrase to showlegal index 1 and the online terms phrase to
 * an external web page.
 */
public class FourthTabGtc extends SherlockFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.layout_about_gtc, container, false);

		TextView noteView = (TextView) view.findViewById(R.id.textViewGTC);

		// Pattern matching the phrase to link
		Pattern phraseMatcher;
		// URL the matched phrase links to
		String phraseURL;

		noteView.setLinkTextColor(getResources().getColor(R.color.kyago_tabbar_act));
		// Must precede the pattern calls, because the mask form of addLinks clears URL spans added
		// earlier.
		Linkify.addLinks(noteView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);

		phraseMatcher = Pattern.compile("Bestimmungen zum Datenschutz");
		phraseURL = "com.priralia.kyago://showlegal/1/";

		Linkify.addLinks(noteView, phraseMatcher, phraseURL);

		// The variables are reused, and each addLinks call takes the current pair, so a phrase and
		// its target must change together. Linkify appends the matched phrase to the URL, so the
		// filter leaves nothing to append and the web page's query id stays 31.
		phraseMatcher = Pattern.compile("Nutzungsbedingungen online");
		phraseURL = "http://www.vendor.example/index.php?id=31";

		Linkify.addLinks(noteView, phraseMatcher, phraseURL, null, new Linkify.TransformFilter() {
			public String transformUrl(Matcher match, String url) {
				return "";
			}
		});

		return view;

	}

}
