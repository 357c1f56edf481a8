/*
 * Holds a body-measurement profile as a fixed, ordered list of cells. Each cell has a display
 * name, a unit, a key for each of two JSON formats ("unity" and "server") and an integer value.
 * The constructor builds the cells in one fixed order and counts the cells that have a display
 * name. Values come in through fillWithUnityJson, which scales by 1000, or through
 * fillWithServerJson, which stores them unscaled. parseToUnityJson writes values back out divided
 * by 1000. copyTo copies values by position and relies on both instances having the same cell
 * order.
 */
package com.Valvifen.Siren.Models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StatureInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * This is a non-static inner class, so each cell holds a reference to its StatureInfo and can
	 * only be created through an enclosing instance.
	 */
	public class StatureCellInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		private String showName;
		private String showUnit;
		private String serverKey;
		private String unityKey;
		/**
		 * The unit of value depends on how it was filled: the unity path stores thousandths, the
		 * server path stores the raw number.
		 */
		private int value;
		private String customName;
		private boolean mustFill;

		/**
		 * The parameter order differs from the field order: unityKey comes second and serverKey
		 * third. value is not a parameter and starts at 0.
		 */
		public StatureCellInfo(String _showName, String _unityKey,
				String _serverKey, String _showUnit, String _customName,
				boolean _mustFill) {
			this.showName = _showName;
			this.showUnit = _showUnit;
			this.serverKey = _serverKey;
			this.unityKey = _unityKey;
			this.customName = _customName;
			this.mustFill = _mustFill;
		}

		public String getCustomName() {
			return customName;
		}

		public void setCustomName(String customName) {
			this.customName = customName;
		}

		public boolean isMustFill() {
			return mustFill;
		}

		public void setMustFill(boolean mustFill) {
			this.mustFill = mustFill;
		}

		public String getShowName() {
			return showName;
		}

		public void setShowName(String showName) {
			this.showName = showName;
		}

		public String getShowUnit() {
			return showUnit;
		}

		public void setShowUnit(String showUnit) {
			this.showUnit = showUnit;
		}

		public String getServerKey() {
			return serverKey;
		}

		public void setServerKey(String serverKey) {
			this.serverKey = serverKey;
		}

		public String getUnityKey() {
			return unityKey;
		}

		public void setUnityKey(String unityKey) {
			this.unityKey = unityKey;
		}

		public int getValue() {
			return value;
		}

		public void setValue(int value) {
			this.value = value;
		}
	}

	private String uid;
	private int id;
	private int showCount;
	private ArrayList<StatureCellInfo> cellList;

	/**
	 * Counts the cells whose showName is not empty. With the default list, 16 of the 20 cells have
	 * a name, so showCount becomes 16.
	 */
	private void generateShowCount() {
		showCount = 0;
		StatureCellInfo cell;
		for (int i = 0; i < cellList.size(); i++) {
			cell = cellList.get(i);
			if (cell.showName.length() > 0) {
				showCount++;
			}
		}
	}
	//配置项信息
	public StatureInfo() {
		cellList = new ArrayList<StatureCellInfo>();
		cellList.add(new StatureCellInfo("标准", "", "", "", "", false));
		cellList.add(new StatureCellInfo("身高", "height", "height", "cm", "身高",
				false));
		cellList.add(new StatureCellInfo("头围", "head", "head", "cm", "", false));
		cellList.add(new StatureCellInfo("", "", "weight", "", "", false));
		cellList.add(new StatureCellInfo("胸围", "chest", "bust", "cm", "胸围", true));
		cellList.add(new StatureCellInfo("乳间距", "chestgap", "bust_gap", "cm",
				"乳间距", false));
		cellList.add(new StatureCellInfo("腰围", "waist", "waist", "cm", "腰围", true));
		cellList.add(new StatureCellInfo("臀围", "butt", "hip", "cm", "臀围", true));
		cellList.add(new StatureCellInfo("肩宽", "shoulder", "shoulder", "cm",
				"肩宽", true));
		cellList.add(new StatureCellInfo("肩到腰", "bodylength", "upper_body",
				"cm", "肩到腰", false));
		cellList.add(new StatureCellInfo("臂长", "armlength", "arm_len", "cm",
				"臂长", false));
		cellList.add(new StatureCellInfo("大臂围", "armup", "upper_arm", "cm", "",
				false));
		cellList.add(new StatureCellInfo("小臂围", "armdown", "down_arm", "cm",
				"", false));
		cellList.add(new StatureCellInfo("大腿长", "leguplength", "legupper_len",
				"cm", "大腿长", false));
		cellList.add(new StatureCellInfo("小腿长", "legdownlength", "legdown_len",
				"cm", "小腿长", false));
		cellList.add(new StatureCellInfo("大腿围", "legup", "upper_leg", "cm",
				"大腿围", false));
		cellList.add(new StatureCellInfo("小腿围", "legdown", "down_leg", "cm",
				"小腿围", false));
		cellList.add(new StatureCellInfo("", "", "s_knee", "cm", "肩到膝", true));
		cellList.add(new StatureCellInfo("", "", "s_floor", "cm", "肩到地", true));
		cellList.add(new StatureCellInfo("", "", "foot_angle", "", "", false));
		generateShowCount();

	}

	/**
	 * Returns the index-th cell that has a display name, counting only those cells. With the
	 * default list, index 3 skips the unnamed fourth cell and returns the cell whose unityKey is
	 * chest. A negative or too-large index returns null.
	 */
	public StatureCellInfo getShowCell(int index) {
		StatureCellInfo result = null;
		int showIndex = 0;
		for (int i = 0; i < cellList.size(); i++) {
			StatureCellInfo cell = cellList.get(i);
			if (cell.showName.length() > 0) {
				if (showIndex == index) {
					result = cell;
					break;
				}
				showIndex++;
			}
		}
		return result;
	}

	/**
	 * findValue searches the whole tree, nested nodes included, and takes the first match. The
	 * number is multiplied by 1000 and cast to int, so 165.5 becomes 165500. A cell whose key is
	 * absent keeps its previous value.
	 */
	public void fillWithUnityJson(JsonNode jsonNode) {
		JsonNode jn;
		for (StatureCellInfo cell : cellList) {
			if (cell.unityKey.length() > 0) {
				jn = jsonNode.findValue(cell.unityKey);
				if (jn != null) {
					cell.value = (int) (jsonNode.findValue(cell.unityKey)
							.asDouble() * 1000.0);
				}
			}
		}
	}

	/**
	 * The server number is stored unscaled, and asInt truncates any fraction. Cells are selected
	 * by serverKey, so server-only cells are filled as well.
	 */
	public void fillWithServerJson(JsonNode jsonNode) {
		JsonNode jn;
		for (StatureCellInfo cell : cellList) {
			// Only the first cell has an empty serverKey. For example, "bust": 88 stores 88, which
			// parseToUnityJson later writes as "0.09".
			if (cell.serverKey.length() > 0) {
				jn = jsonNode.findValue(cell.serverKey);
				if (jn != null) {
					cell.value = jsonNode.findValue(cell.serverKey).asInt();
				}
			}
		}
	}

	/**
	 * Each cell that has a unityKey is written as value divided by 1000, formatted with two
	 * decimals, so 165500 becomes "165.50". Locale.US keeps the decimal point as a dot. Values go
	 * out as JSON strings, and the HashMap gives no key order. If serialization fails, the initial
	 * empty string is returned.
	 */
	public String parseToUnityJson() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (StatureCellInfo cell : cellList) {
			if (cell != null && cell.unityKey.length() > 0) {
				map.put(cell.unityKey,
						String.format(Locale.US, "%.2f", cell.value / 1000.0));
			}
		}
		ObjectMapper om = new ObjectMapper();
		String unityJson = "";
		try {
			unityJson = om.writeValueAsString(map);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		return unityJson;
	}

	/**
	 * Copies only value, cell by cell and by position; names, keys and the target's showCount are
	 * left as they are. The target list must be at least as long as this one, or get throws
	 * IndexOutOfBoundsException.
	 */
	public void copyTo(StatureInfo statureInfo) {
		StatureCellInfo cell;
		StatureCellInfo cellTo;
		for (int i = 0; i < cellList.size(); i++) {
			cell = cellList.get(i);
			cellTo = statureInfo.cellList.get(i);
			cellTo.value = cell.value;
		}
	}

	public ArrayList<StatureCellInfo> getCellList() {
		return cellList;
	}

	/**
	 * Replacing the list does not rerun generateShowCount, so showCount keeps the count from the
	 * old list, while getShowCell works on the new one.
	 */
	public void setCellList(ArrayList<StatureCellInfo> cellList) {
		this.cellList = cellList;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	public int getShowCount() {
		return showCount;
	}

	/**
	 * A value set here is not checked against the cells, so it can differ from what getShowCell
	 * actually finds.
	 */
	public void setShowCount(int showCount) {
		this.showCount = showCount;
	}
}
