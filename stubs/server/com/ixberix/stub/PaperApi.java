/*
 * Stand-in for the backend's practice and exam part (see StubServer): the question bank's knowledge
 * tree, papers built from it or from past and assembled paper templates, answers, scoring and
 * favourites. Reports and corrections are in ReportApi.
 */
package com.ixberix.stub;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts: the knowledge tree of a subject (/api/point_node), create, get, save and submit a paper,
 * collect a question, and the past/assembled paper list with its statistics (/api/mold_test).
 * The bank is data.json's "points" (per subject, chapter → section → point), "questions" (type "1"
 * single, "2" multiple, "3" judge, "4" fill-in; each with pointId, yanswer and score) and "molds"
 * (kind "1" past paper, "2" assembled paper; questions with their scores in this paper).
 *
 * State, public for the other parts (all dates "yyyy-MM-dd HH:mm:ss"):
 * <ul>
 * <li>papers: pdid → {pdid, studentId (owner; "-1" a guest, whose paper the first student to save
 * or submit it adopts), subjectId, projectId, etype ("1" smart, "2" knowledge points, "3" past
 * paper, "4" assembled paper), paperId (template id, "0" for practice), title, status ("0"
 * unfinished, "1" submitted), createdate, modifydate (last create/save/submit), subdate ("" until
 * submitted), runtime (last "rt" sent, "" before), score (total), userScore ("" until submitted),
 * groups: [{id, type, len, lens, questions: [{ID, ExamID, type, scoreses, userAnswer, isture ("1"
 * right, "2" wrong, "0" unanswered or not yet scored), userScore}]}]}, in creation order.</li>
 * <li>favorites: studentId → ExamIDs collected.</li>
 * <li>wrongs: studentId → ExamIDs answered wrong in a submitted paper.</li>
 * <li>corrections: {id, studentId, examId, reasons (codes joined by ","; "1" typo, "2" wrong
 * answer, "3" format, "4" blurred image, "5" disputed answer, "6" other), content, date}, in the
 * order sent (added by ReportApi's /api/correct).</li>
 * </ul>
 */
public class PaperApi {

	public final Map<String, JSONObject> papers = new LinkedHashMap<String, JSONObject>();
	public final Map<String, Set<String>> favorites = new HashMap<String, Set<String>>();
	public final Map<String, Set<String>> wrongs = new HashMap<String, Set<String>>();
	public final List<JSONObject> corrections = new ArrayList<JSONObject>();
	public final ReportApi report;

	private final StubServer s;
	int nextPdid = 5001;

	PaperApi(StubServer server) {
		s = server;
		s.route("/api/point_node", this::pointNode);
		s.route("/api/create_paper", this::createPaper);
		s.route("/api/get_paper", this::getPaper);
		s.route("/api/end_paper", this::endPaper);
		s.route("/api/submit_paper", this::submitPaper);
		s.route("/api/collect", this::collect);
		s.route("/api/mold_test", this::moldTest);
		report = new ReportApi(server, this);
	}

	// ---------------------------------------------------------------- callers and the bank

	/** The caller: a studentId, "-1" for a guest (also when absent or empty). */
	static String student(Map<String, String> p) {
		String id = p.get("studentId");
		return id == null || id.isEmpty() || id.equals("null") ? "-1" : id;
	}

	/** The 105 answer when the caller is a student out of its current session, else null. */
	String kicked(Map<String, String> p) throws Exception {
		String id = student(p);
		if (id.equals("-1") || s.sessionUser(id, p.get("sessionId")) != null) {
			return null;
		}
		return StubServer.ret(105, "您的账号已在其他设备登录，请重新登录").toString();
	}

	/** The caller's paper (its own or a guest's), or null. */
	JSONObject paperOf(Map<String, String> p) throws Exception {
		JSONObject paper = papers.get(p.get("pdid"));
		if (paper == null) {
			return null;
		}
		String owner = paper.getString("studentId");
		return owner.equals("-1") || owner.equals(student(p)) ? paper : null;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public JSONObject question(String examId) throws Exception {
		return StubServer.find(s.data.getJSONArray("questions"), "ExamID", examId);
	}

	public JSONObject mold(String moldId) throws Exception {
		return StubServer.find(s.data.getJSONArray("molds"), "moldTestPaperId", moldId);
	}

	/** A chapter, section or point of any subject by id, or null. */
	public JSONObject point(String id) throws Exception {
		return find(s.data.getJSONArray("points"), id);
	}

	private static JSONObject find(JSONArray nodes, String id) throws Exception {
		for (int i = 0; nodes != null && i < nodes.length(); i++) {
			JSONObject n = nodes.getJSONObject(i);
			JSONObject hit = n.getString("id").equals(id) ? n : find(n.optJSONArray("children"), id);
			if (hit != null) {
				return hit;
			}
		}
		return null;
	}

	/** The node's id and all its descendants' ids. */
	public static Set<String> pointsUnder(JSONObject node) throws Exception {
		Set<String> ids = new HashSet<String>();
		ids.add(node.getString("id"));
		JSONArray children = node.optJSONArray("children");
		for (int i = 0; children != null && i < children.length(); i++) {
			ids.addAll(pointsUnder(children.getJSONObject(i)));
		}
		return ids;
	}

	/** The bank's questions of a subject that sit under the given points, in bank order. */
	public List<JSONObject> questionsUnder(String subjectId, Set<String> points) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray qs = s.data.getJSONArray("questions");
		for (int i = 0; i < qs.length(); i++) {
			JSONObject q = qs.getJSONObject(i);
			if (q.getString("subjectId").equals(subjectId) && points.contains(q.getString("pointId"))) {
				list.add(q);
			}
		}
		return list;
	}

	/** ExamIDs the student answered in a submitted paper. */
	public Set<String> done(String studentId) throws Exception {
		Set<String> ids = new HashSet<String>();
		for (JSONObject paper : papers.values()) {
			if (paper.getString("studentId").equals(studentId) && paper.getString("status").equals("1")) {
				for (JSONObject q : questions(paper)) {
					if (!q.getString("userAnswer").isEmpty()) {
						ids.add(q.getString("ExamID"));
					}
				}
			}
		}
		return ids;
	}

	/** A paper's questions over all its groups, in order. */
	public static List<JSONObject> questions(JSONObject paper) throws Exception {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray groups = paper.getJSONArray("groups");
		for (int i = 0; i < groups.length(); i++) {
			JSONArray qs = groups.getJSONObject(i).getJSONArray("questions");
			for (int j = 0; j < qs.length(); j++) {
				list.add(qs.getJSONObject(j));
			}
		}
		return list;
	}

	private static Set<String> setOf(Map<String, Set<String>> sets, String studentId) {
		Set<String> set = sets.get(studentId);
		if (set == null) {
			set = new HashSet<String>();
			sets.put(studentId, set);
		}
		return set;
	}

	/** "12, 34" (the client's list text) → [12, 34]. */
	private static List<String> split(String text) {
		List<String> list = new ArrayList<String>();
		for (String part : (text == null ? "" : text).split(",")) {
			if (!part.trim().isEmpty()) {
				list.add(part.trim());
			}
		}
		return list;
	}

	/** 61.5 → "61.5", 60.0 → "60". */
	static String num(double d) {
		return d == Math.rint(d) ? String.valueOf((long) d) : String.format("%.1f", d);
	}

	// ---------------------------------------------------------------- knowledge tree

	/** Chapters → sections → points of the subject, each with its question, done, collected and wrong counts. */
	private String pointNode(Map<String, String> p) throws Exception {
		String refused = kicked(p);
		if (refused != null) {
			return refused;
		}
		JSONArray data = new JSONArray();
		JSONArray roots = s.data.getJSONArray("points");
		for (int i = 0; i < roots.length(); i++) {
			if (roots.getJSONObject(i).getString("subjectId").equals(p.get("subjectId"))) {
				data.put(node(roots.getJSONObject(i), p.get("subjectId"), p.get("projectId"), student(p)));
			}
		}
		return StubServer.ret(100, null).put("data", data).toString();
	}

	private JSONObject node(JSONObject n, String subjectId, String projectId, String studentId) throws Exception {
		int total = 0, finished = 0, collected = 0, wrong = 0;
		Set<String> done = done(studentId);
		for (JSONObject q : questionsUnder(subjectId, pointsUnder(n))) {
			String id = q.getString("ExamID");
			total++;
			finished += done.contains(id) ? 1 : 0;
			collected += setOf(favorites, studentId).contains(id) ? 1 : 0;
			wrong += setOf(wrongs, studentId).contains(id) ? 1 : 0;
		}
		JSONObject o = new JSONObject().put("id", n.getString("id")).put("title", n.getString("title"))
				.put("projectId", projectId == null ? "" : projectId).put("knowledgeTotal", "" + total)
				.put("finshQuestionsTotal", "" + finished).put("collectQuestionsTotal", "" + collected)
				.put("errorQuestionsTotal", "" + wrong);
		JSONArray children = new JSONArray();
		JSONArray nodes = n.optJSONArray("children");
		for (int i = 0; nodes != null && i < nodes.length(); i++) {
			children.put(node(nodes.getJSONObject(i), subjectId, projectId, studentId));
		}
		return o.put("children", children);
	}

	// ---------------------------------------------------------------- papers

	/**
	 * etype 3/4: a copy of the template icids names. etype 1/2: questions under the chosen points,
	 * of the kinds in items_type (all when absent), "from" "1" only never done ones, "2" only done
	 * ones; smart practice (1) puts never done ones first, then wrong ones; at most num of them.
	 * Nothing fits: 102.
	 */
	private String createPaper(Map<String, String> p) throws Exception {
		String refused = kicked(p);
		if (refused != null) {
			return refused;
		}
		String studentId = student(p);
		String etype = p.getOrDefault("etype", "0");
		List<String> ids = split(p.get("icids"));
		List<JSONObject> picked = new ArrayList<JSONObject>();
		List<String> scores = new ArrayList<String>();
		String title;
		String paperId = "0";
		if (etype.equals("3") || etype.equals("4")) {
			JSONObject mold = ids.isEmpty() ? null : mold(ids.get(0));
			if (mold == null) {
				return StubServer.ret(102, "试卷不存在").toString();
			}
			title = mold.getString("title");
			paperId = mold.getString("moldTestPaperId");
			JSONArray qs = mold.getJSONArray("questions");
			for (int i = 0; i < qs.length(); i++) {
				picked.add(question(qs.getJSONObject(i).getString("ExamID")));
				scores.add(qs.getJSONObject(i).getString("score"));
			}
		} else {
			title = etype.equals("1") ? "智能练习" : "知识点练习";
			Set<String> points = new HashSet<String>();
			for (String id : ids) {
				JSONObject n = point(id);
				if (n != null) {
					points.addAll(pointsUnder(n));
				}
			}
			List<String> kinds = split(p.get("items_type"));
			String from = p.getOrDefault("from", "");
			Set<String> done = done(studentId);
			List<JSONObject> fresh = new ArrayList<JSONObject>();
			List<JSONObject> wrong = new ArrayList<JSONObject>();
			List<JSONObject> rest = new ArrayList<JSONObject>();
			for (JSONObject q : questionsUnder(p.get("subjectId"), points)) {
				String id = q.getString("ExamID");
				if ((!kinds.isEmpty() && !kinds.contains(q.getString("type")))
						|| (from.equals("1") && done.contains(id)) || (from.equals("2") && !done.contains(id))) {
					continue;
				}
				boolean smart = etype.equals("1");
				(smart && !done.contains(id) ? fresh : smart && setOf(wrongs, studentId).contains(id) ? wrong : rest).add(q);
			}
			fresh.addAll(wrong);
			fresh.addAll(rest);
			int max = fresh.size();
			try {
				max = Math.min(max, Integer.parseInt(p.get("num")));
			} catch (Exception e) {
				// no count: all of them
			}
			for (JSONObject q : fresh.subList(0, max)) {
				picked.add(q);
				scores.add(q.getString("score"));
			}
		}
		if (picked.isEmpty()) {
			return StubServer.ret(102, "所选知识点暂无题目").toString();
		}
		String pdid = String.valueOf(nextPdid++);
		String date = now();
		JSONObject paper = new JSONObject().put("pdid", pdid).put("studentId", studentId)
				.put("subjectId", p.getOrDefault("subjectId", "")).put("projectId", p.getOrDefault("projectId", ""))
				.put("etype", etype).put("paperId", paperId).put("title", title).put("status", "0")
				.put("createdate", date).put("modifydate", date).put("subdate", "").put("runtime", "")
				.put("userScore", "");
		JSONArray groups = new JSONArray();
		double total = 0;
		int number = 1;
		for (String kind : new String[] { "1", "2", "3", "4" }) {
			JSONArray qs = new JSONArray();
			double lens = 0;
			for (int i = 0; i < picked.size(); i++) {
				if (picked.get(i).getString("type").equals(kind)) {
					qs.put(new JSONObject().put("ID", "" + number++).put("ExamID", picked.get(i).getString("ExamID"))
							.put("type", kind).put("scoreses", scores.get(i)).put("userAnswer", "")
							.put("isture", "0").put("userScore", "0"));
					lens += Double.parseDouble(scores.get(i));
				}
			}
			if (qs.length() > 0) {
				groups.put(new JSONObject().put("id", "" + (groups.length() + 1)).put("type", kind)
						.put("len", "" + qs.length()).put("lens", num(lens)).put("questions", qs));
				total += lens;
			}
		}
		paper.put("score", num(total)).put("groups", groups);
		papers.put(pdid, paper);
		return StubServer.ret(100, "组卷成功").put("pdid", pdid).toString();
	}

	/** The paper as the sheet reads it, with the bank's texts and the caller's favourites. */
	private String getPaper(Map<String, String> p) throws Exception {
		String refused = kicked(p);
		if (refused != null) {
			return refused;
		}
		JSONObject paper = paperOf(p);
		if (paper == null) {
			return StubServer.ret(107, "试卷不存在").toString();
		}
		Set<String> collected = setOf(favorites, student(p));
		JSONArray data = new JSONArray();
		JSONArray groups = paper.getJSONArray("groups");
		for (int i = 0; i < groups.length(); i++) {
			JSONObject g = groups.getJSONObject(i);
			JSONArray pdata = new JSONArray();
			for (int j = 0; j < g.getJSONArray("questions").length(); j++) {
				JSONObject q = g.getJSONArray("questions").getJSONObject(j);
				JSONObject bank = question(q.getString("ExamID"));
				pdata.put(new JSONObject(q.toString()).put("title", bank.getString("title"))
						.put("option", bank.getString("option")).put("partnum", bank.getString("partnum"))
						.put("yanswer", bank.getString("yanswer")).put("answerAnalysis", bank.getString("answerAnalysis"))
						.put("favorite", collected.contains(q.getString("ExamID")) ? "2" : "1"));
			}
			data.put(new JSONObject().put("id", g.getString("id")).put("type", g.getString("type"))
					.put("len", g.getString("len")).put("lens", g.getString("lens")).put("pdata", pdata));
		}
		JSONObject o = new JSONObject().put("id", paper.getString("pdid")).put("student_id", paper.getString("studentId"))
				.put("paper_id", paper.getString("paperId")).put("subject_id", paper.getString("subjectId"))
				.put("project_id", paper.getString("projectId")).put("title", paper.getString("title"))
				.put("runtime", paper.getString("runtime")).put("score", paper.getString("score"))
				.put("type", paper.getString("etype")).put("itemcount", "" + questions(paper).size())
				.put("paper_data", data);
		return StubServer.ret(100, null).put("paper", o).toString();
	}

	/** Saves the answers of ualist and the run time; a submitted paper stays as it was. */
	private String endPaper(Map<String, String> p) throws Exception {
		String refused = kicked(p);
		if (refused != null) {
			return refused;
		}
		JSONObject paper = paperOf(p);
		if (paper == null) {
			return StubServer.ret(107, "试卷不存在").toString();
		}
		if (paper.getString("status").equals("0")) {
			paper.put("studentId", student(p).equals("-1") ? paper.getString("studentId") : student(p));
			Map<String, String> answers = new HashMap<String, String>();
			String ualist = p.getOrDefault("ualist", "");
			JSONArray groups = ualist.trim().isEmpty() ? new JSONArray() : new JSONArray(ualist);
			for (int i = 0; i < groups.length(); i++) {
				JSONArray pdata = groups.getJSONObject(i).getJSONArray("pdata");
				for (int j = 0; j < pdata.length(); j++) {
					answers.put(pdata.getJSONObject(j).getString("ExamID"), pdata.getJSONObject(j).optString("userAnswer"));
				}
			}
			for (JSONObject q : questions(paper)) {
				if (answers.containsKey(q.getString("ExamID"))) {
					q.put("userAnswer", answers.get(q.getString("ExamID")));
				}
			}
			paper.put("runtime", p.getOrDefault("rt", "")).put("modifydate", now());
		}
		return StubServer.ret(100, "保存成功").toString();
	}

	/** Hands the paper in: scores every answer from the bank, fills the wrong set. Guests: 106. */
	private String submitPaper(Map<String, String> p) throws Exception {
		if (student(p).equals("-1")) {
			return StubServer.ret(106, "请先登录").toString();
		}
		String refused = kicked(p);
		if (refused != null) {
			return refused;
		}
		JSONObject paper = paperOf(p);
		if (paper == null) {
			return StubServer.ret(107, "试卷不存在").toString();
		}
		if (paper.getString("status").equals("0")) {
			String studentId = student(p);
			double userScore = 0;
			for (JSONObject q : questions(paper)) {
				String answer = q.getString("userAnswer");
				boolean right = right(q.getString("type"), answer, question(q.getString("ExamID")).getString("yanswer"));
				q.put("isture", right ? "1" : answer.trim().isEmpty() ? "0" : "2");
				q.put("userScore", right ? q.getString("scoreses") : "0");
				userScore += Double.parseDouble(q.getString("userScore"));
				if (q.getString("isture").equals("2")) {
					setOf(wrongs, studentId).add(q.getString("ExamID"));
				}
			}
			String date = now();
			paper.put("studentId", studentId).put("status", "1").put("userScore", num(userScore))
					.put("subdate", date).put("modifydate", date);
		}
		return StubServer.ret(100, "交卷成功").toString();
	}

	/**
	 * Single and judge: the same text; multiple: the same set of letters; fill-in: the same text
	 * with runs of white space as one.
	 */
	public static boolean right(String type, String answer, String yanswer) {
		String a = answer.trim().replaceAll("\\s+", " ");
		String y = yanswer.trim().replaceAll("\\s+", " ");
		if (a.isEmpty()) {
			return false;
		}
		if (type.equals("2")) {
			return new HashSet<String>(split(a.toUpperCase())).equals(new HashSet<String>(split(y.toUpperCase())));
		}
		return type.equals("4") ? a.equals(y) : a.equalsIgnoreCase(y);
	}

	/** isdel "2" collects itemId, "1" uncollects it. Guests: 106. */
	private String collect(Map<String, String> p) throws Exception {
		if (student(p).equals("-1")) {
			return StubServer.ret(106, "请先登录").toString();
		}
		String refused = kicked(p);
		if (refused != null) {
			return refused;
		}
		Set<String> set = setOf(favorites, student(p));
		if ("2".equals(p.get("isdel"))) {
			set.add(p.get("itemId"));
			return StubServer.ret(100, "收藏成功").toString();
		}
		set.remove(p.get("itemId"));
		return StubServer.ret(100, "已取消收藏").toString();
	}

	// ---------------------------------------------------------------- templates

	/** type "1" past papers, "2" assembled papers of the subject, with their statistics. */
	private String moldTest(Map<String, String> p) throws Exception {
		String refused = kicked(p);
		if (refused != null) {
			return refused;
		}
		JSONArray list = new JSONArray();
		JSONArray molds = s.data.getJSONArray("molds");
		for (int i = 0; i < molds.length(); i++) {
			JSONObject m = molds.getJSONObject(i);
			if (m.getString("subjectId").equals(p.get("subjectId")) && m.getString("kind").equals(p.get("type"))) {
				List<Double> scores = submittedScores(m.getString("moldTestPaperId"));
				double total = 0;
				JSONArray qs = m.getJSONArray("questions");
				for (int j = 0; j < qs.length(); j++) {
					total += Double.parseDouble(qs.getJSONObject(j).getString("score"));
				}
				list.put(new JSONObject().put("moldTestPaperId", m.getString("moldTestPaperId"))
						.put("moldTestTitle", m.getString("title")).put("peopleTotal", "" + scores.size())
						.put("avgScore", num(average(scores))).put("paperTotalScore", num(total))
						.put("pass", m.getString("pass")).put("highestScore", num(highest(scores)))
						.put("time", m.getString("time")).put("source", m.getString("source")));
			}
		}
		return StubServer.ret(100, null).put("moldTestList", list).toString();
	}

	/** The scores of all submitted papers made from the template; each submission counts once. */
	public List<Double> submittedScores(String moldId) throws Exception {
		List<Double> scores = new ArrayList<Double>();
		for (JSONObject paper : papers.values()) {
			if (paper.getString("paperId").equals(moldId) && paper.getString("status").equals("1")) {
				scores.add(Double.parseDouble(paper.getString("userScore")));
			}
		}
		return scores;
	}

	static double average(List<Double> scores) {
		double sum = 0;
		for (double d : scores) {
			sum += d;
		}
		return scores.isEmpty() ? 0 : Math.round(sum / scores.size() * 10) / 10.0;
	}

	static double highest(List<Double> scores) {
		double max = 0;
		for (double d : scores) {
			max = Math.max(max, d);
		}
		return max;
	}
}
