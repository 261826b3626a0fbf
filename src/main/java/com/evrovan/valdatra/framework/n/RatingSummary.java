/*
 * Holds a remote rating result: an average grade and an ordered list of comments, which
 * RatingManager fills while parsing JSON.
 */
package com.evrovan.valdatra.framework.n;

import java.util.ArrayList;

public class RatingSummary {

    private float avgGrade;
    private ArrayList<Comment> comments = new ArrayList<Comment>();

    public void setAvgGrade(float avgGrade) {
        this.avgGrade = avgGrade;
    }

    public float getAvgGrade() {
        return avgGrade;
    }

    public void addComment(Comment comment) {
        comments.add(comment);
    }

    /**
     * Returns the internal list itself, so a caller's changes show up in this summary.
     */
    public ArrayList<Comment> getComments() {
        return comments;
    }

    /**
     * The constructor is private, so comments can only be created through createNormal or
     * createMore; the type field separates real comments from the end-of-list marker added when
     * the server reports more.
     */
    public static class Comment {
        private String from;
        private float grade;
        private long timestamp;
        private String content;
        private int type;

        private Comment() {
        }

        public void setFrom(String from) {
            this.from = from;
        }

        public String getFrom() {
            return from;
        }

        public void setGrade(float grade) {
            this.grade = grade;
        }

        public float getGrade() {
            return grade;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        /**
         * Only instances from createMore carry type 5; createNormal sets 1.
         */
        public boolean isMore() {
            return this.type == 5;
        }

        public static Comment createNormal() {
            Comment comment = new Comment();
            comment.type = 1;
            return comment;
        }

        public static Comment createMore() {
            Comment comment = new Comment();
            comment.type = 5;
            return comment;
        }
    }

}
