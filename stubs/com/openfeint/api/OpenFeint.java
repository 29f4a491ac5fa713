// Stand-in for the OpenFeint SDK (the sign-in, leaderboard and achievement service): it keeps the
// scores and achievements the game submits and shows them on a plain board dialog.
package com.openfeint.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public final class OpenFeint {
	private static OpenFeintSettings settings;
	private static final ArrayList<Long> scores = new ArrayList<Long>();
	private static final LinkedHashSet<String> achievements = new LinkedHashSet<String>();

	private OpenFeint() {}

	public static void initialize(Context context, OpenFeintSettings s, OpenFeintDelegate delegate) {
		settings = s;
	}

	public static OpenFeintSettings getSettings() {
		return settings;
	}

	public static void submitScore(long score) {
		scores.add(score);
	}

	/**
	 * An achievement is unlocked once; unlocking it again changes nothing.
	 */
	public static void unlockAchievement(String id) {
		achievements.add(id);
	}

	/** The submitted scores, in order of submission. */
	public static ArrayList<Long> getScores() {
		return scores;
	}

	/** The unlocked achievements, in order of unlocking. */
	public static LinkedHashSet<String> getAchievements() {
		return achievements;
	}

	/**
	 * The board: the scores, best first, then the achievements.
	 */
	public static void openDashboard(Activity activity) {
		ArrayList<Long> best = new ArrayList<Long>(scores);
		Collections.sort(best, Collections.reverseOrder());
		StringBuilder sb = new StringBuilder("Scores:");
		for (Long s : best)
			sb.append('\n').append(s);
		sb.append("\nAchievements:");
		for (String a : achievements)
			sb.append('\n').append(a);
		new AlertDialog.Builder(activity).setTitle(settings.name).setMessage(sb.toString())
				.setNeutralButton(android.R.string.ok, null).show();
	}
}
