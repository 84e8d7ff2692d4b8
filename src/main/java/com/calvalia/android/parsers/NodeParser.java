/*
 * Builds Node objects from a JSON response: a single node under "result.node", a list under
 * "result.nodes", or just the ids listed under "result.deleted". getNode(JSONObject, boolean)
 * copies scalar fields, then features, sections, tags, assets and the description, which comes
 * from a nested "data" object when one is present. It also parses recommended nodes one level deep
 * by calling itself. parseAssets is static and recursive, because each caption may carry its own
 * "assets" array. Several numeric fields are read inside try blocks, so one malformed value does
 * not abort the whole node.
 */
package com.calvalia.android.parsers;

import android.text.TextUtils;

import com.calvalia.android.model.Asset;
import com.calvalia.android.model.AssetFile;
import com.calvalia.android.model.Caption;
import com.calvalia.android.model.Feature;
import com.calvalia.android.model.Node;
import com.calvalia.android.model.Section;
import com.calvalia.android.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NodeParser extends TaskResultInfoParser {

	public static final String NODES = "nodes";

	public static final String NODE = "node";

	public static final String DELETED = "deleted";

	public static final String TAG = NodeParser.class.getSimpleName();

	public NodeParser(String jsonString) throws JSONException {
		super(jsonString);
	}

	/**
	 * Returns the ids in "result.deleted" in array order, or an empty list when either key is
	 * missing; a non-numeric entry throws JSONException from getLong.
	 */
	public List<Long> getDeletedNodes() throws JSONException {
		List<Long> nodes = new ArrayList<Long>();
		if (jsonObj.has("result")) {
			JSONObject result = jsonObj
					.getJSONObject("result");
			if (result.has(NodeParser.DELETED)) {
				JSONArray nodesArray = result.getJSONArray(NodeParser.DELETED);

				for (int i = 0; i < nodesArray.length(); i++) {
					Long id = nodesArray.getLong(i);
					nodes.add(id);
				}
			}
		}
		return nodes;
	}

	public List<Node> getNodes() throws JSONException {
		// Returns an empty list when "result" or "nodes" is missing.
		List<Node> nodes = new ArrayList<Node>();
		if (jsonObj.has("result")) {
			JSONObject result = jsonObj
					.getJSONObject("result");
			if (result.has(NodeParser.NODES)) {
				JSONArray nodesArray = result.getJSONArray(NodeParser.NODES);

				for (int i = 0; i < nodesArray.length(); i++) {
					JSONObject node = nodesArray.getJSONObject(i);
					// The one-argument overload parses recommended nodes for every listed node.
					nodes.add(getNode(node));
				}
			}
		}
		return nodes;
	}

	public Node getNode() throws JSONException {
		if (jsonObj.has("result")) {
			JSONObject result = jsonObj
					.getJSONObject("result");
			if (result.has(NodeParser.NODE)) {
				JSONObject node = result.getJSONObject(NodeParser.NODE);
				return getNode(node);
			}
		}
		// Null, rather than an empty Node, signals that the response carried no single node.
		return null;
	}

	public Node getNode(JSONObject node) throws JSONException {
		return getNode(node, true);
	}

	public Node getNode(JSONObject node, boolean isParseRecommended)
			throws JSONException {
		Node appNode = new Node();
		if (node.has("id")) {
			appNode.setId(node.getLong("id"));
		}
		if (node.has("type")) {
			appNode.setType(node.getInt("type"));
		}
		if (node.has("order_types")) {
			appNode.setOrderFromServer(node.getInt("order_types"));
		}
		// getString turns a JSON null into "null", so this check skips null orders; any other
		// non-numeric value still throws from getInt.
		if (node.has("order") && !node.getString("order").equals("null")) {
			appNode.setOrder(node.getInt("order"));
		}
		if (node.has("comments_is_allowed")) {
			// Only 1 enables comments or sharing, and 0 or any other number disables them.
			// is_favourite below works differently: any non-zero value counts as true.
			appNode.setCommentsAllowed((node.getInt("comments_is_allowed") == 1) ? true
					: false);
		}
		if (node.has("sharing_is_allowed")) {
			appNode.setSharingAllowed((node.getInt("sharing_is_allowed") == 1) ? true
					: false);
		}
		if (node.has("favourite_cnt")) {
			// A malformed favourite count is logged and the count stays unset; parsing continues
			// with the next field.
			try {
				appNode.setFavouriteCount(node.getInt("favourite_cnt"));
			} catch (Exception e) {
				UiUtils.exception(TAG, e);
			}
		}
		if (isJSONObjectHasString(node, "comment_cnt")) {
			try {
				// comment_cnt arrives as text and is parsed with Integer.parseInt, so "12" gives
				// 12; a non-numeric value is logged and skipped.
				appNode.setCommentCnt(Integer.parseInt(node
						.getString("comment_cnt")));
			} catch (Exception e) {
				UiUtils.exception(TAG, e);
			}
		}
		if (isJSONObjectHasString(node, "short_description")) {
			appNode.setShortDescription(node.getString("short_description"));
		}
		if (isJSONObjectHasString(node, "lineage")) {
			appNode.setLineage(node.getString("lineage"));
		}
		if (isJSONObjectHasString(node, "url")) {
			appNode.setUrl(node.getString("url"));
		}
		if (isJSONObjectHasString(node, "share_link")) {
			appNode.setShareLink(node.getString("share_link"));
		}
		if (isJSONObjectHasString(node, "ads_node_id")) {
			// The key is checked as a string but read with getLong, which also accepts a numeric
			// string such as "42".
			appNode.setAdsNodeId(node.getLong("ads_node_id"));
		}
		if (isJSONObjectHasString(node, "price")) {
			appNode.setPrice(node.getString("price"));
		}
		if (node.has("url_open_in_browser")) {
			appNode.setOpenInBrowser(node.getInt("url_open_in_browser"));
		}
		if (node.has("parent_id")) {
			try {
				// A parent_id that is not a number, including JSON null, falls back to 0.
				appNode.setParentId(node.getLong("parent_id"));
			} catch (Exception e) {
				appNode.setParentId(0L);
			}
		}
		if (node.has("is_favourite")) {
			appNode.setFavorite((node.getInt("is_favourite") != 0) ? true
					: false);
		}
		if (node.has("rating")) {
			appNode.setRating(node.getInt("rating"));
		}
		if (node.has("rating_cnt")) {
			appNode.setRatingCount(node.getInt("rating_cnt"));
		}
		if (node.has("user_views_cnt")) {
			appNode.setViewesCount(node.getInt("user_views_cnt"));
		}
		if (node.has("difficulty_ratio")) {
			try {
				// A difficulty_ratio that fails to parse is ignored without logging, and the field
				// stays unset.
				appNode.setDifficultyRatio(node.getInt("difficulty_ratio"));
			} catch (Exception e) {

			}
		}
		if (isJSONObjectHasString(node, "name")) {
			appNode.setName(node.getString("name"));
		}
		if (isJSONObjectHasString(node, "info")) {
			appNode.setInfo(node.getString("info"));
		}
		if (isJSONObjectHasString(node, "created")) {
			appNode.setCreated(node.getString("created"));
		}
		if (isJSONObjectHasString(node, "category_type")) {
			appNode.setCategoryType(node.getString("category_type"));
		}
		if (isJSONObjectHasString(node, "thumbnail_non_retina")) {
			appNode.setThumbnailNonRetina(node
					.getString("thumbnail_non_retina"));
		}
		if (isJSONObjectHasString(node, "thumbnail_retina")) {
			appNode.setThumbnailRetina(node.getString("thumbnail_retina"));
		}

		// Features, sections and tags are always set, as empty lists when their keys are absent,
		// so callers get a list rather than null.
		ArrayList<Feature> features = new ArrayList<Feature>();
		if (node.has("features")) {
			JSONArray featuresArray = node.getJSONArray("features");
			for (int j = 0; j < featuresArray.length(); j++) {
				JSONObject featureObj = featuresArray.getJSONObject(j);

				Feature feature = new Feature();
				if (featureObj.has("id")) {
					feature.setId(featureObj.getLong("id"));
				}
				if (isJSONObjectHasString(featureObj, "name")) {
					feature.setName(featureObj.getString("name"));
				}
				features.add(feature);
			}
		}
		appNode.setFeatures(features);
		
		ArrayList<Section> sections = new ArrayList<Section>();
		if (node.has("sections")) {
			JSONArray sectionsArray = node.getJSONArray("sections");
			for (int j = 0; j < sectionsArray.length(); j++) {
				JSONObject sectionObj = sectionsArray.getJSONObject(j);

				Section section = new Section();
				if (sectionObj.has("id")) {
					section.setId(sectionObj.getLong("id"));
				}
				if (isJSONObjectHasString(sectionObj, "name")) {
					section.setName(sectionObj.getString("name"));
				}
				sections.add(section);
			}
		}
		appNode.setSections(sections);
		
		// Tags reuse the Section type and hold only an id and a name.
		ArrayList<Section> tags = new ArrayList<Section>();
		if (node.has("tags")) {
			JSONArray tagsArray = node.getJSONArray("tags");
			for (int j = 0; j < tagsArray.length(); j++) {
				JSONObject tagObj = tagsArray.getJSONObject(j);

				Section tag = new Section();
				if (tagObj.has("id")) {
					tag.setId(tagObj.getLong("id"));
				}
				if (isJSONObjectHasString(tagObj, "name")) {
					tag.setName(tagObj.getString("name"));
				}
				tags.add(tag);
			}
		}
		appNode.setTags(tags);

		// Assets that fail to parse are dropped inside parseAssets, so one bad asset does not fail
		// the whole node.
		appNode.setAssets(parseAssets(node));

		// When a "data" object exists, the description fields are read only from it and the
		// top-level description fields are ignored.
		if (node.has("data")) {
			JSONObject dataObj = node.getJSONObject("data");

			// Overwrites any short_description already taken from the top level.
			if (isJSONObjectHasString(dataObj, "short_description")) {
				appNode.setShortDescription(dataObj
						.getString("short_description"));
			}

			if (isJSONObjectHasString(dataObj, "description")) {
				String desc = (dataObj.getString("description"));
				// Every occurrence of "null" is removed, so "Intro null" becomes "Intro " and an
				// empty string stays empty.
				appNode.setDescription(TextUtils.isEmpty(desc) ? "" : desc
						.replaceAll("null", ""));
			}

			if (isJSONObjectHasString(dataObj, "description_html")) {
				appNode.setDescriptionHtml(dataObj
						.getString("description_html"));
			}
		} else {
			if (node.has("description")) {
				// Only has() is checked here, so a JSON null reads as "null" and the replace turns
				// it into an empty description.
				String desc = (node.getString("description"));
				appNode.setDescription(TextUtils.isEmpty(desc) ? "" : desc
						.replaceAll("null", ""));
			}

			if (isJSONObjectHasString(node, "description_html")) {
				appNode.setDescriptionHtml(node
						.getString("description_html"));
			}
		}
		
		// Recommended nodes are parsed one level deep only
		List<Node> recommended = new ArrayList<Node>();
		ArrayList<Long> recommendedIds = new ArrayList<Long>();
		if (isParseRecommended && node.has("recommended")) {
			JSONArray recArray = node.getJSONArray("recommended");
			for (int j = 0; j < recArray.length(); j++) {
				JSONObject recObj = recArray.getJSONObject(j);

				// Passing false stops the recursion: a recommended node's own "recommended" array
				// is not read. Each id is stored in the same order as the node list.
				Node rec = getNode(recObj, false);

				recommended.add(rec);
				recommendedIds.add(rec.getId());
			}
		}
		appNode.setRecommended(recommended);
		appNode.setRecommendedIds(recommendedIds);

		return appNode;
	}

	/**
	 * Each asset is parsed in its own try block; a failure is logged and that asset is left out,
	 * while the rest are still returned.
	 */
	public static ArrayList<Asset> parseAssets(JSONObject node)
			throws JSONException {
		ArrayList<Asset> assets = new ArrayList<Asset>();
		if (node.has("assets")) {
			JSONArray assetsArray = node.getJSONArray("assets");

			for (int j = 0; j < assetsArray.length(); j++) {
				try {
					JSONObject assetObj = assetsArray.getJSONObject(j);

					Asset asset = new Asset();

					if (assetObj.has("id")) {
						asset.setId(assetObj.getLong("id"));
					}
					if (assetObj.has("type")) {
						asset.setType(assetObj.getInt("type"));
					}

					if (isJSONObjectHasString(assetObj, "title")) {
						asset.setTitle(assetObj.getString("title"));
					}
					if (assetObj.has("captions_is_allowed")) {
						asset.setCaptionIsAllowed(assetObj.getInt("captions_is_allowed"));
					}

					ArrayList<Caption> captions = new ArrayList<Caption>();
					if (assetObj.has("captions")) {
						JSONArray captionsArray = assetObj
								.getJSONArray("captions");
						for (int k = 0; k < captionsArray.length(); k++) {
							JSONObject captionObj = captionsArray
									.getJSONObject(k);

							Caption caption = new Caption();

							if (isJSONObjectHasString(captionObj, "text")) {
								caption.setText(captionObj
										.getString("text"));
							}
							if (captionObj.has("start")) {
								caption.setStart(captionObj
										.getInt("start"));
							}
							if (captionObj.has("stop")) {
								caption.setStop(captionObj.getInt("stop"));
							}
							if (isJSONObjectHasString(captionObj, "link")) {
								caption.setUrl(captionObj.getString("link"));
							}

							// A caption's nested "assets" array is parsed by this same method, so
							// nesting can go as deep as the JSON goes.
							caption.setAssets(parseAssets(captionObj));
							captions.add(caption);
						}
					}
					asset.setCaptions(captions);

					ArrayList<AssetFile> files = new ArrayList<AssetFile>();
					if (assetObj.has("files")) {
						JSONArray filesArray = assetObj
								.getJSONArray("files");
						for (int k = 0; k < filesArray.length(); k++) {
							JSONObject fileObj = filesArray.getJSONObject(k);

							AssetFile file = new AssetFile();

							if (isJSONObjectHasString(fileObj, "url")) {
								file.setUrl(fileObj.getString("url"));
							}
							if (fileObj.has("play_time")) {
								// play_time is read as a double, so fractional values such as 12.5
								// are kept.
								file.setPlayTime(fileObj.getDouble("play_time"));
							}
							if (isJSONObjectHasString(fileObj, "format")) {
								file.setFormat(fileObj.getString("format"));
							}
							// Width and height are string-checked but read with getInt, which also
							// accepts numeric text.
							if (isJSONObjectHasString(fileObj, "width")) {
								file.setWidth(fileObj.getInt("width"));
							}
							if (isJSONObjectHasString(fileObj, "height")) {
								file.setHeight(fileObj.getInt("height"));
							}
							if (isJSONObjectHasString(fileObj,
									"filetype")) {
								file.setFileType(fileObj
										.getString("filetype"));
							}

							files.add(file);
						}
					}
					asset.setFiles(files);

					assets.add(asset);
				} catch (Exception e) {
					UiUtils.exception(TAG, e);
				}
			}
		}

		return assets;
	}
}
