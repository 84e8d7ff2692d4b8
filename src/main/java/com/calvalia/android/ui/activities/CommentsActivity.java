/*
 * Lists the comments of the item given by getId() and lets the user add one. onCreate shows an
 * empty list at once and then loads the comments. Loading and adding both return the full comment
 * list, which replaces the adapter. After each task result, the comment count is sent back to the
 * caller as the activity result.
 */
package com.calvalia.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calvalia.android.adapters.CommentsAdapter;
import com.calvalia.android.bl.UserBl;
import com.calvalia.android.model.Comment;
import com.calvalia.android.model.TaskResult;
import com.calvalia.android.model.TaskResultInfo;
import com.calvalia.android.services.tasks.AddCommentTask;
import com.calvalia.android.services.tasks.GetCommentsTask;
import com.wbcapp.android.R;

import java.util.ArrayList;
import java.util.List;

public class CommentsActivity extends BaseActivity{
	
	private Button commentBtn;
	private EditText commentET;
	private CommentsAdapter adapter;
	private List<Comment> comments;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows an empty list while the request is running.
		setData();
		refresh();
	}
	
	@Override
	protected void refresh() {
		
		GetCommentsTask task = new GetCommentsTask(this, getId());
		getTaskManager().executeTask(task, CommentsActivity.this, null);
	}
	
	@Override
	public void handleErrorTaskResult(TaskResult result) {
		super.handleErrorTaskResult(result);
		Class<?> taskClass = null;
		TaskResultInfo taskResultInfo = result.getInfo();
		
		
		if (taskResultInfo != null) {
			taskClass = taskResultInfo.getTaskClass();
		}
		if (AddCommentTask.class.equals(taskClass)) {
			// Only failures to add a comment show a dialog; load errors are left to the base
			// class.
			UserBl.showErrorDialog(this, taskResultInfo);
		}
	}
	
	@Override
	public void handleTaskResult(TaskResult result) {
		Class<?> taskClass = null;
		TaskResultInfo taskResultInfo = result.getInfo();
		
		if (taskResultInfo != null) {
			taskClass = taskResultInfo.getTaskClass();
		}
		if (GetCommentsTask.class.equals(taskClass)) {
			comments = (List<Comment>) result.getResult();
			
			setData();
		} else if (AddCommentTask.class.equals(taskClass)) {
			// Adding returns the updated list, so the screen is redrawn from it and the input is
			// cleared.
			comments = (List<Comment>) result.getResult();
			commentET.setText("");
			setData();
		} 
		
		// Runs for any task result. comments is not null here, because onCreate's setData created
		// it and each branch above calls setData after replacing it.
		setResult();
	}
	
	private void setResult() {
		Intent intent = new Intent();
		// The count is the size of the latest list shown.
		intent.putExtra("com.calvalia.android.intent.action.COMMENT_CNT", comments.size());
		setResult(Activity.RESULT_OK, intent);
	}
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_comments);
	}
	
	@Override
	protected void setActions() {
		super.setActions();
		commentBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String comment = commentET.getText().toString();
				// Only zero-length text is refused; text made only of spaces is still sent.
				if (TextUtils.isEmpty(comment)) {
					UserBl.showInvalidDataDialog(CommentsActivity.this);
				} else {
					AddCommentTask task = new AddCommentTask(CommentsActivity.this,
							getId(), comment);
					getTaskManager().executeTask(task, CommentsActivity.this, null);
				}
			}
		});
	}
	
	@Override
	protected void setViews() {
		super.setViews();
		commentBtn = (Button)findViewById(R.id.commentBtn);
		commentET = (EditText)findViewById(R.id.commentET);
	}
	
	private void setData() {
		if (comments == null) {
			comments = new ArrayList<Comment>();
		}
		
		// A new adapter is built on each call, so the list shows the newest list received.
		adapter = new CommentsAdapter(this, comments);
		getListView().setAdapter(adapter);
	}
}
