/*
 * Stand-in for the backend's "my exercises" part (see StubServer): a student's paper history,
 * wrong and collected questions, answering a paper again, and the ability assessment, all over
 * PaperApi's state.
 */
package com.ixberix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts (each with studentId, sessionId, subjectId; 105 out of session):
 * <ul>
 * <li>/api/exercise_history: {ret, data: [{id (pdid), title, status ("0" unfinished, "1"
 * submitted), subject_id, project_id, subTime (submitted, or last saved), type}]}, the student's
 * papers in the subject, last made first; type in ExerciesHistory's codes: etype 2 → "0"
 * 知识点测试, 3 → "2" 历年真题, 4 → "3" 题库组卷, 1 → "4" 综合练习.</li>
 * <li>/api/exercise_tree (type "3" wrong, "2" collected: Cosnt.MY_EXER_ERROR/MY_EXER_COLLECT):
 * {ret, data: [chapters {pointId, title, pid, questionTotal, collectionTotal, wrongTotal, type
 * "1", list: [points, type "2", list []]}]}, the chapters and points (sections skipped) that hold
 * one of the asked questions; questionTotal counts the bank's questions there.</li>
 * <li>/api/error_question (icid, num, type "2" wrong, "3" collected: AnswerSheetActivity's state 14
 * sends "2" with its wrong-question card and cancel button, 17 "3"): {ret, desc: [{ExamID, type,
 * title, option, yanswer, answerAnalysis}]}, those under the points, in bank order, at most num.</li>
 * <li>/api/cancel_error (questionId): takes the question out of the student's wrong set.</li>
 * <li>/api/again_paper (pdid): a fresh unfinished copy of the student's submitted paper, {ret, pdid};
 * the submitted one keeps its answers and report.</li>
 * <li>/api/ability_assess: {ret, data: {reportTime (last submission), score (predicted: the share of
 * points won over all submitted papers, of 100), questionTotal (questions answered), assessSuggest
 * (by that score), studySuggest (the chapter with the most wrong answers), trendList: [{paperId,
 * title, score}] (the last five submitted papers, oldest first)}}; 101 when none was submitted.</li>
 * </ul>
 */
public class ExerciseApi {

	private static final String[] HISTORY_TYPES = { "8", "4", "0", "2", "3" };

	private final StubServer s;

	ExerciseApi(StubServer server) {
		s = server;
		s.route("/api/exercise_history", this::history);
		s.route("/api/exercise_tree", this::tree);
		s.route("/api/error_question", this::errorQuestion);
		s.route("/api/cancel_error", this::cancelError);
		s.route("/api/again_paper", this::again);
		s.route("/api/ability_assess", this::abilityAssess);
	}

	/** The student's papers in the subject, in the order made; submitted ones only when asked. */
	private List<JSONObject> papers(Map<String, String> p, boolean submittedOnly) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject paper : s.paper.papers.values()) {
			if (paper.getString("studentId").equals(PaperApi.student(p))
					&& paper.getString("subjectId").equals(p.get("subjectId"))
					&& (!submittedOnly || paper.getString("status").equals("1"))) {
				list.add(paper);
			}
		}
		return list;
	}

	/** The student's wrong or collected set, empty when there is none. */
	private Set<String> set(Map<String, Set<String>> sets, String studentId) {
		Set<String> set = sets.get(studentId);
		return set == null ? Collections.<String>emptySet() : set;
	}

	private String history(Map<String, String> p) throws Exception {
		String refused = s.paper.kicked(p);
		if (refused != null) {
			return refused;
		}
		List<JSONObject> papers = papers(p, false);
		Collections.reverse(papers);
		JSONArray data = new JSONArray();
		for (JSONObject paper : papers) {
			boolean done = paper.getString("status").equals("1");
			data.put(new JSONObject().put("id", paper.getString("pdid")).put("title", paper.getString("title"))
					.put("status", paper.getString("status")).put("subject_id", paper.getString("subjectId"))
					.put("project_id", paper.getString("projectId"))
					.put("subTime", paper.getString(done ? "subdate" : "modifydate"))
					.put("type", HISTORY_TYPES[Integer.parseInt(paper.getString("etype"))]));
		}
		return StubServer.ret(100, null).put("data", data).toString();
	}

	private String tree(Map<String, String> p) throws Exception {
		String refused = s.paper.kicked(p);
		if (refused != null) {
			return refused;
		}
		String studentId = PaperApi.student(p);
		Set<String> asked = "3".equals(p.get("type")) ? set(s.paper.wrongs, studentId) : set(s.paper.favorites, studentId);
		JSONArray data = new JSONArray();
		JSONArray roots = s.data.getJSONArray("points");
		for (int i = 0; i < roots.length(); i++) {
			JSONObject chapter = roots.getJSONObject(i);
			if (!chapter.getString("subjectId").equals(p.get("subjectId"))) {
				continue;
			}
			JSONArray points = new JSONArray();
			for (JSONObject point : leaves(chapter)) {
				JSONObject node = node(point, chapter.getString("id"), "2", p, asked);
				if (node != null) {
					points.put(node.put("list", new JSONArray()));
				}
			}
			JSONObject node = node(chapter, "0", "1", p, asked);
			if (node != null) {
				data.put(node.put("list", points));
			}
		}
		return StubServer.ret(100, null).put("data", data).toString();
	}

	/** The points (nodes without children) under a node, in tree order. */
	private static List<JSONObject> leaves(JSONObject n) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray children = n.optJSONArray("children");
		if (children == null || children.length() == 0) {
			list.add(n);
		}
		for (int i = 0; children != null && i < children.length(); i++) {
			list.addAll(leaves(children.getJSONObject(i)));
		}
		return list;
	}

	/** The node with its counts, or null when none of its questions is asked. */
	private JSONObject node(JSONObject n, String pid, String type, Map<String, String> p, Set<String> asked)
			throws Exception {
		String studentId = PaperApi.student(p);
		int total = 0, collected = 0, wrong = 0, hits = 0;
		for (JSONObject q : s.paper.questionsUnder(p.get("subjectId"), PaperApi.pointsUnder(n))) {
			String id = q.getString("ExamID");
			total++;
			collected += set(s.paper.favorites, studentId).contains(id) ? 1 : 0;
			wrong += set(s.paper.wrongs, studentId).contains(id) ? 1 : 0;
			hits += asked.contains(id) ? 1 : 0;
		}
		return hits == 0 ? null : new JSONObject().put("pointId", n.getString("id")).put("title", n.getString("title"))
				.put("pid", pid).put("questionTotal", "" + total).put("collectionTotal", "" + collected)
				.put("wrongTotal", "" + wrong).put("type", type);
	}

	private String errorQuestion(Map<String, String> p) throws Exception {
		String refused = s.paper.kicked(p);
		if (refused != null) {
			return refused;
		}
		String studentId = PaperApi.student(p);
		Set<String> asked = "2".equals(p.get("type")) ? set(s.paper.wrongs, studentId) : set(s.paper.favorites, studentId);
		Set<String> points = new HashSet<String>();
		for (String id : p.getOrDefault("icid", "").split(",")) {
			JSONObject n = s.paper.point(id.trim());
			if (n != null) {
				points.addAll(PaperApi.pointsUnder(n));
			}
		}
		int max = Integer.MAX_VALUE;
		try {
			max = Integer.parseInt(p.get("num"));
		} catch (Exception e) {
			// no count: all of them
		}
		JSONArray desc = new JSONArray();
		for (JSONObject q : s.paper.questionsUnder(p.get("subjectId"), points)) {
			if (asked.contains(q.getString("ExamID")) && desc.length() < max) {
				desc.put(new JSONObject().put("ExamID", q.getString("ExamID")).put("type", q.getString("type"))
						.put("title", q.getString("title")).put("option", q.getString("option"))
						.put("yanswer", q.getString("yanswer")).put("answerAnalysis", q.getString("answerAnalysis")));
			}
		}
		return StubServer.ret(100, null).put("desc", desc).toString();
	}

	private String cancelError(Map<String, String> p) throws Exception {
		String refused = s.paper.kicked(p);
		if (refused != null) {
			return refused;
		}
		set(s.paper.wrongs, PaperApi.student(p)).remove(p.get("questionId"));
		return StubServer.ret(100, "已移出错题本").toString();
	}

	private String again(Map<String, String> p) throws Exception {
		String refused = s.paper.kicked(p);
		if (refused != null) {
			return refused;
		}
		JSONObject paper = s.paper.papers.get(p.get("pdid"));
		if (paper == null || !paper.getString("studentId").equals(PaperApi.student(p))
				|| !paper.getString("status").equals("1")) {
			return StubServer.ret(107, "试卷不存在").toString();
		}
		String pdid = String.valueOf(s.paper.nextPdid++);
		String date = PaperApi.now();
		JSONObject copy = new JSONObject(paper.toString()).put("pdid", pdid).put("status", "0")
				.put("createdate", date).put("modifydate", date).put("subdate", "").put("runtime", "")
				.put("userScore", "");
		for (JSONObject q : PaperApi.questions(copy)) {
			q.put("userAnswer", "").put("isture", "0").put("userScore", "0");
		}
		s.paper.papers.put(pdid, copy);
		return StubServer.ret(100, "已重新组卷").put("pdid", pdid).toString();
	}

	private String abilityAssess(Map<String, String> p) throws Exception {
		String refused = s.paper.kicked(p);
		if (refused != null) {
			return refused;
		}
		List<JSONObject> papers = papers(p, true);
		if (papers.isEmpty()) {
			return StubServer.ret(101, "暂无交卷记录").toString();
		}
		papers.sort((a, b) -> a.optString("subdate").compareTo(b.optString("subdate")));
		double won = 0, total = 0;
		int answered = 0;
		JSONArray roots = s.data.getJSONArray("points");
		int[] wrongs = new int[roots.length()];
		for (JSONObject paper : papers) {
			won += Double.parseDouble(paper.getString("userScore"));
			total += Double.parseDouble(paper.getString("score"));
			for (JSONObject q : PaperApi.questions(paper)) {
				answered += q.getString("userAnswer").isEmpty() ? 0 : 1;
				for (int i = 0; q.getString("isture").equals("2") && i < roots.length(); i++) {
					String pointId = s.paper.question(q.getString("ExamID")).getString("pointId");
					wrongs[i] += PaperApi.pointsUnder(roots.getJSONObject(i)).contains(pointId) ? 1 : 0;
				}
			}
		}
		long score = Math.round(100 * won / total);
		int weakest = 0;
		for (int i = 1; i < wrongs.length; i++) {
			weakest = wrongs[i] > wrongs[weakest] ? i : weakest;
		}
		String study = wrongs[weakest] == 0 ? "所做题目全部答对，可多做历年真题与组卷模考巩固。"
				: "错题最多的是“" + roots.getJSONObject(weakest).getString("title") + "”，建议先复习这一章，再到我的练习中回顾错题。";
		String assess = score >= 80 ? "掌握扎实，已达到考试要求，保持练习即可。"
				: score >= 60 ? "基本掌握，部分知识点尚不牢固，仍需巩固。" : "基础薄弱，离及格还有差距，建议系统复习教材。";
		JSONArray trend = new JSONArray();
		for (JSONObject paper : papers.subList(Math.max(0, papers.size() - 5), papers.size())) {
			trend.put(new JSONObject().put("paperId", paper.getString("pdid")).put("title", paper.getString("title"))
					.put("score", paper.getString("userScore")));
		}
		JSONObject data = new JSONObject().put("reportTime", papers.get(papers.size() - 1).getString("subdate"))
				.put("score", "" + score).put("questionTotal", "" + answered).put("assessSuggest", assess)
				.put("studySuggest", study).put("trendList", trend);
		return StubServer.ret(100, null).put("data", data).toString();
	}
}
