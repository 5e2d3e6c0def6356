/*
 * Review record plus the response shape around it. Comment holds Ratings, which is a list of items
 * that each wrap one CommentBean, and Rated, which holds the score buckets and an average.
 */
package com.cyrotix.bean;

import java.util.List;

public class CommentBean {

	public String title;
	public String overallScore;
	public String overall;
	public String commentTime;
	public String userName;
	public String userAvatar;
	public List<SnapshotBean> smallImages;
	public List<SnapshotBean> bigImages;

	public static class Comment extends BasicMessage {

		public Ratings getRatings() {
			return ratings;
		}

		public Rated getRated() {
			return rated;
		}

		private Ratings ratings;
		private Rated rated;
	}

	public static class Ratings {
		public List<DataItem> data;
	}

	public static class DataItem {
		public CommentBean comment;
	}

	public static class Rated {
		public List<ScoreItem> scores;
		/**
		 * Scores and counts are Strings, so callers must parse them before doing any arithmetic.
		 */
		public String avgScore;
	}

	public static class ScoreItem {
		public String score;
		public String count;
	}

}
