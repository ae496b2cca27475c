/*
 * Stand-in for the backend's report and correction part (see StubServer): reports of submitted
 * papers and the question-error reports students send, over PaperApi's state.
 */
package com.ixberix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * /api/report (pdid, studentId, sessionId): a submitted paper's result as {ret, report: {id,
 * score, modifydate (submitted), type (etype), itemCount, userScore, runtime, avgnum, jb (合格 or
 * 不合格), pnum, passscore, highest, ranking, beat (percent of submissions below), qArray: [one per
 * question kind: {id, questionArrayType, len, lens, rightCount, examtype, usertypesocre, typesocre,
 * typepercentum, questionList}]}}; the statistics are over all submissions of the same template (a
 * practice paper is compared with itself). An unfinished or foreign paper: 107.
 * /api/correct (examId, reason, content, studentId, sessionId): stores a question-error report in
 * PaperApi.corrections.
 */
public class ReportApi {

	private final StubServer s;
	private final PaperApi papers;

	ReportApi(StubServer server, PaperApi paperApi) {
		s = server;
		papers = paperApi;
		s.route("/api/report", this::report);
		s.route("/api/correct", this::correct);
	}

	private String report(Map<String, String> p) throws Exception {
		String refused = papers.kicked(p);
		if (refused != null) {
			return refused;
		}
		JSONObject paper = papers.paperOf(p);
		if (paper == null || !paper.getString("status").equals("1")) {
			return StubServer.ret(107, "试卷尚未交卷").toString();
		}
		double mine = Double.parseDouble(paper.getString("userScore"));
		List<Double> scores = papers.submittedScores(paper.getString("paperId"));
		if (paper.getString("paperId").equals("0")) {
			scores.clear();
			scores.add(mine);
		}
		int above = 0, below = 0;
		for (double d : scores) {
			above += d > mine ? 1 : 0;
			below += d < mine ? 1 : 0;
		}
		JSONObject mold = papers.mold(paper.getString("paperId"));
		double total = Double.parseDouble(paper.getString("score"));
		String pass = mold != null ? mold.getString("pass") : PaperApi.num(Math.round(total * 0.6));
		JSONArray groups = paper.getJSONArray("groups");
		JSONArray qArray = new JSONArray();
		for (int i = 0; i < groups.length(); i++) {
			JSONObject g = groups.getJSONObject(i);
			JSONArray qs = g.getJSONArray("questions");
			int right = 0;
			double got = 0;
			for (int j = 0; j < qs.length(); j++) {
				right += qs.getJSONObject(j).getString("isture").equals("1") ? 1 : 0;
				got += Double.parseDouble(qs.getJSONObject(j).getString("userScore"));
			}
			qArray.put(new JSONObject().put("id", g.getString("id")).put("questionArrayType", g.getString("type"))
					.put("len", g.getString("len")).put("lens", g.getString("lens")).put("rightCount", "" + right)
					.put("examtype", "" + (i + 1)).put("usertypesocre", PaperApi.num(got))
					.put("typesocre", g.getString("lens")).put("typepercentum", "" + Math.round(100.0 * right / qs.length()))
					.put("questionList", new JSONArray(qs.toString())));
		}
		JSONObject r = new JSONObject().put("id", paper.getString("pdid")).put("score", paper.getString("score"))
				.put("modifydate", paper.getString("subdate")).put("type", paper.getString("etype"))
				.put("itemCount", "" + PaperApi.questions(paper).size()).put("userScore", paper.getString("userScore"))
				.put("runtime", paper.getString("runtime")).put("avgnum", PaperApi.num(PaperApi.average(scores)))
				.put("jb", mine >= Double.parseDouble(pass) ? "合格" : "不合格").put("pnum", "" + scores.size())
				.put("passscore", pass).put("highest", PaperApi.num(PaperApi.highest(scores)))
				.put("ranking", "" + (above + 1)).put("beat", "" + Math.round(100.0 * below / scores.size()))
				.put("qArray", qArray);
		return StubServer.ret(100, null).put("report", r).toString();
	}

	/** examId, reason (the kinds' codes joined by ","), content; at least one kind. */
	private String correct(Map<String, String> p) throws Exception {
		String refused = papers.kicked(p);
		if (refused != null) {
			return refused;
		}
		String reason = p.getOrDefault("reason", "");
		if (papers.question(p.get("examId")) == null) {
			return StubServer.ret(101, "题目不存在").toString();
		}
		if (reason.isEmpty()) {
			return StubServer.ret(101, "请选择错误类型").toString();
		}
		papers.corrections.add(new JSONObject().put("id", "" + (papers.corrections.size() + 1))
				.put("studentId", PaperApi.student(p)).put("examId", p.get("examId")).put("reasons", reason)
				.put("content", p.getOrDefault("content", "")).put("date", PaperApi.now()));
		return StubServer.ret(100, "提交成功，感谢您的反馈").toString();
	}
}
