/*
 * Declares callbacks that a feed adapter calls on its host: showing likes or comments, submitting
 * a favourite, and opening sharing, most of them keyed by list position.
 */
package com.quaverix.rcog.activity;

import com.quaverix.rcog.LocalVariable;

import java.util.ArrayList;

public interface ActivityFeedMICEAdapterInterface {
    void showLikeInfo(ArrayList<LocalVariable.feedFavObj> listLikesObject);
    void showCommentInfo(ArrayList<LocalVariable.feedCommentObj> listCommentObject, int position, int lastId);
    void submitFav(int position);
    void showShareBottomDialog(int position);
}
