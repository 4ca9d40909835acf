/*
 * Builds question endpoints from the server address held by the login manager that MainManager
 * exposes. addQuestion posts a new question through that manager's HTTP client.
 * startQuestionListActivity opens a list screen pointed at the question list page.
 */
package com.torvetor.fxynapp.question;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.torvetor.fxynapp.login.server.ResultHandler;
import com.torvetor.fxynapp.login.server.ResultResponseHandler;
import com.torvetor.fxynapp.main.MainManager;
import com.torvetor.fxynapp.question.ui.QuestionListActivity;

public class QuestionManager {
	
	/**
	 * Sends content, type and attach_ids, exactly as the caller gives them, as form fields in a
	 * POST. The reply reaches resultHandler parsed as a JsonObject through ResultResponseHandler.
	 */
	public void addQuestion(Context context, String content, String type, String attach_ids, ResultHandler<JsonObject> resultHandler) {
		String url = new StringBuilder().append(MainManager.getInstance().getLoginManager().getConnectionConfig().getServerAddr())
				.append("/agro/index.php/mob/question/doSendQuestion").toString();
		
		AsyncHttpClient client = MainManager.getInstance().getLoginManager().buildHttpClient(context);
		RequestParams params = new RequestParams();
		params.put("content", content);
		params.put("type", type);
		params.put("attach_ids", attach_ids);
		client.post(context,url,params,new ResultResponseHandler(resultHandler,JsonObject.class,context));
	}
	
	public void startQuestionListActivity(Context context) {
		String title = "问答列表";
		String url = new StringBuilder().append(MainManager.getInstance().getLoginManager().getConnectionConfig().getServerAddr())
				.append("/agro/index.php/mob/question/questionList").toString();
		// The list screen gets its title and full address as the extras title and url; it does not
		// build the address itself.
		Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.setClass(context,QuestionListActivity.class);
        context.startActivity(intent);
	}
}
