/*
 * Empty message subclass that adds nothing to BasicMessage.
 */
package com.cyrotix.bean;

public class CommentResponseBean {

    public static final class Comment extends BasicMessage {
        
    }
}
