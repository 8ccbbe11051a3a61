/*
 * Exercises the comment sheet of a published post through the real views: one user publishes,
 * another signs in, finds the author by search, opens the post's comments and sends, edits and
 * deletes a comment. A second test checks which row options the comment's author, an unrelated
 * user and the post owner each get. Every step waits on the main looper until the adapters show
 * the server's answer, and the sheet is opened again on a newly built screen to check that a
 * change was stored and not only shown in the list.
 */
package com.dravitix;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfMain;
import fun.run.race.taprunwithcolor.activity.ActOfUserPublishList;

public class CommCommentsTest extends CommTestBase {

    /** Opens the comments of the author's first post from the post row, as the signed-in user. */
    private static View openComments(ActOfMain home, String author) {
        // postsOf signs no one in; the sheet opens as whoever is signed in at the moment of the
        // call.
        ActOfUserPublishList screen = postsOf(home, author);
        RecyclerView list = screen.findViewById(R.id.publish_list);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Each test publishes once for this author, so a single row means the post has
                // loaded.
                return list.getAdapter().getItemCount() == 1;
            }
        });
        row(list, 0).findViewById(R.id.btn_comments).performClick();
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The sheet's view exists only after its fragment transaction has run, so the
                // fragment is awaited before its view is read.
                return screen.getSupportFragmentManager().findFragmentByTag("") != null;
            }
        });
        View view = screen.getSupportFragmentManager().findFragmentByTag("").getView();
        RecyclerView comments = view.findViewById(R.id.comments_list);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // The adapter can still be missing when the view first appears, hence the null
                // check; position 0 is filled before any comment is sent, so one row already means
                // the list has loaded and user comments start at position 1.
                return comments.getAdapter() != null && comments.getAdapter().getItemCount() >= 1;
            }
        });
        return view;
    }

    /**
     * Used both for a new comment and for the text that replaces one being edited.
     */
    private static void send(View view, String text) {
        ((EditText) view.findViewById(R.id.comment_input)).setText(text);
        view.findViewById(R.id.comment_send).performClick();
    }

    private static String text(RecyclerView comments, int position) {
        return ((TextView) row(comments, position).findViewById(R.id.usercomments_text)).getText().toString();
    }

    @Test
    public void readPostEditAndDeleteAComment() throws Exception {
        ActOfMain home = home(R.id.btn_my_work);
        // The post is published as Poster and the comment is written as Critic, so the commenter
        // is never the post owner in this test.
        signIn(home, "Poster", 9);
        publish(home, 1);
        signIn(home, "Critic", 10);

        View view = openComments(home, "Poster");
        RecyclerView comments = view.findViewById(R.id.comments_list);
        send(view, "Nice colours");
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                // Sending one comment takes the list from one row to two once the server accepts
                // it.
                return comments.getAdapter().getItemCount() == 2;
            }
        });
        assertEquals("Nice colours", text(comments, 1));

        // On their own comment the commenter gets edit and delete, with no report.
        row(comments, 1).findViewById(R.id.comments_option).performClick();
        assertEquals(Arrays.asList("Edit comment", "Delete comment"), dropdownLabels());
        pickDropdown(0);
        // Edit puts the comment's current text back into the input, so the following send replaces
        // that comment in place instead of adding a row.
        assertEquals("Nice colours", ((EditText) view.findViewById(R.id.comment_input)).getText().toString());
        send(view, "Lovely colours");
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return "Lovely colours".equals(text(comments, 1));
            }
        });
        // A newly built author screen and sheet show the edited text as well.
        assertEquals("Lovely colours", text(openComments(home, "Poster").findViewById(R.id.comments_list), 1));

        row(comments, 1).findViewById(R.id.comments_option).performClick();
        // Index 1 of the same menu is delete.
        pickDropdown(1);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return comments.getAdapter().getItemCount() == 1;
            }
        });
        // The reopened sheet is back to its single first row, so the deletion was stored.
        assertEquals(1, ((RecyclerView) openComments(home, "Poster").findViewById(R.id.comments_list)).getAdapter().getItemCount());
    }

    @Test
    public void thePostOwnerMayDeleteOthersCommentsAndOthersMayOnlyReport() throws Exception {
        ActOfMain home = home(R.id.btn_my_work);
        // The owner's uid is kept so signInAs can bring the same account back later.
        String author = signIn(home, "Owner", 11);
        publish(home, 1);
        signIn(home, "Guest", 0);
        // The comment is sent without waiting; the two-row wait below, seen as Stranger, covers
        // it.
        send(openComments(home, "Owner"), "Hello");

        signIn(home, "Stranger", 1);
        RecyclerView comments = openComments(home, "Owner").findViewById(R.id.comments_list);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return comments.getAdapter().getItemCount() == 2;
            }
        });
        row(comments, 1).findViewById(R.id.comments_option).performClick();
        // A user who neither wrote the comment nor owns the post may only report it.
        assertEquals(Arrays.asList("Report this comment"), dropdownLabels());

        // signInAs reuses the stored email, so the same uid and profile come back.
        signInAs(home, author);
        RecyclerView own = openComments(home, "Owner").findViewById(R.id.comments_list);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return own.getAdapter().getItemCount() == 2;
            }
        });
        row(own, 1).findViewById(R.id.comments_option).performClick();
        // The post owner may delete someone else's comment, with delete listed before report;
        // index 0 picks delete.
        assertEquals(Arrays.asList("Delete comment", "Report this comment"), dropdownLabels());
        pickDropdown(0);
        waitFor(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return own.getAdapter().getItemCount() == 1;
            }
        });
    }
}
