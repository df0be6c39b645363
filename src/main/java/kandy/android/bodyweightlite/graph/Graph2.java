/*
 * Renders a body-weight line chart into an off-screen bitmap during construction, and getGraph
 * returns it. The constructor draws colored bands, horizontal rules and vertical column lines,
 * then a date row and a value row below the plot. It converts the chosen value columns into
 * per-slot numbers, and lineGraphRate scales them to pixel units. makeConnectionData fills gaps
 * between dated readings, and the polyline with red dots for real readings is drawn last. Column
 * count, period type and weight mode are copied from LineGraph's static fields before
 * lineGraphRate runs, because that method reads the copied weightType.
 */
package kandy.android.bodyweightlite.graph;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import kandy.android.common.Common;

public class Graph2 {

	/**
	 * Holds the most recently rendered chart; each construction replaces it, and a failed
	 * allocation leaves it null.
	 */
	public static Bitmap bmp = null;

	/**
	 * Sets the length of difData, so it must be at least data.length, or twice that when
	 * weightType is "0"; it also sets how many vertical lines are drawn.
	 */
	private static int maxWidth = 40;
	private static String type = "";
	private static String weightType = "";

	private final String EMPTY = "";

	/**
	 * Output is published through the static bmp rather than returned, so callers read it with
	 * getGraph after constructing.
	 */
	public Graph2(int graphWidth, int graphHeight, Context context,
			String[][] data, String colorId) {

		// ARGB_4444 uses half the memory per pixel of ARGB_8888 and is used on any screen not
		// reported as "BIG".
		String size = Common.screenSize(context);
		try {
			if (size.equals("BIG")) {
				Graph2.bmp = Bitmap.createBitmap(graphWidth, graphHeight,
						Bitmap.Config.ARGB_8888);
			} else {
				Graph2.bmp = Bitmap.createBitmap(graphWidth, graphHeight,
						Bitmap.Config.ARGB_4444);
			}
		} catch (Exception | OutOfMemoryError e) {
			Graph2.bmp = null;
			return;
		}

		final Canvas canvas = new Canvas(Graph2.bmp); // キャンバスの生成
		canvas.drawColor(Color.WHITE); // 白で初期化

		final Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);

		int higher = 40;
		int lower = 20;

		if (colorId.equals("1")) {
			paint.setColor(Color.rgb(255, 228, 225));
		} else if (colorId.equals("2")) {
			paint.setColor(Color.rgb(255, 255, 204));
		} else if (colorId.equals("3")) {
			paint.setColor(Color.rgb(144, 238, 144));
		} else {
			paint.setColor(Color.rgb(153, 255, 255));
		}
		// Eleven 20 px bands start at y 20 and repeat every 40 px: 20–40, 60–80, up to 420–440.
		for (int i = 0; i < 11; i++) {
			canvas.drawRect(0, lower, graphWidth, higher, paint);
			lower += 40;
			higher += 40;
		}

		if (colorId.equals("1")) {
			paint.setColor(Color.RED);
		} else if (colorId.equals("2")) {
			paint.setColor(Color.rgb(255, 140, 0));
		} else if (colorId.equals("3")) {
			paint.setColor(Color.rgb(0, 100, 0));
		} else {
			paint.setColor(Color.BLUE);
		}

		// One rate unit is 5 px, so these rules lie 20 units apart, which is 0.5, 1 or 2 weight
		// units for the SMALL, MIDDLE and BIG scales of lineGraphRate.
		canvas.drawRect(0, 100, graphWidth, 100 + 1, paint);
		canvas.drawRect(0, 200, graphWidth, 200 + 1, paint);
		canvas.drawRect(0, 300, graphWidth, 300 + 1, paint);
		canvas.drawRect(0, 400, graphWidth, 400 + 1, paint);

		// y 460 is the zero line of the plot; the date row (text at 478) and value row (text at
		// 498) sit between it and the rules at 480 and 500.
		canvas.drawRect(0, 460, graphWidth, 460 + 2, paint);
		canvas.drawRect(0, 480, graphWidth, 480 + 1, paint);
		canvas.drawRect(0, 500, graphWidth, 500 + 1, paint);

		// The column count, period type and weight mode come from the graph screen.
		Graph2.maxWidth = LineGraph.maxWidth;
		Graph2.type = LineGraph.type;
		Graph2.weightType = LineGraph.weightType;

		if (colorId.equals("1")) {
			paint.setColor(Color.RED);
		} else if (colorId.equals("2")) {
			paint.setColor(Color.rgb(255, 140, 0));
		} else if (colorId.equals("3")) {
			paint.setColor(Color.rgb(0, 100, 0));
		} else {
			paint.setColor(Color.BLUE);
		}

		// 縦線を描く
		int yLine = 40;

		// In mode "0" each row owns two 40 px columns, so full-height lines every 80 px separate
		// rows while short lines below the plot split each row's two values.
		for (int yi = 0; yi < Graph2.maxWidth; yi++) {
			if (!(weightType.equals("0"))) {
				canvas.drawLine(yLine, 460, yLine, graphHeight - 9, paint);
			} else {
				canvas.drawLine(yLine * 2, 480, yLine * 2, 0, paint);
				canvas.drawLine(yLine, 480, yLine, graphHeight - 9, paint);
			}
			yLine += 40;
		}

		// 日付をかくぜ
		int xPosCal = 10;
		paint.setColor(Color.BLACK);
		for (int c = 0; c < data.length; c++) {
			paint.setTextSize(17);

			if (!(weightType.equals("0"))) {
				if (!(data[c][0].equals(EMPTY))) {
					// The text from index 6 is the day label; when its first character is '0',
					// only the rest is drawn and shifted 5 px right to stay centered.
					if (data[c][0].substring(6, 7).equals("0")) {
						canvas.drawText(data[c][0].substring(7), xPosCal + 5,
								478, paint);
					} else {
						canvas.drawText(data[c][0].substring(6), xPosCal, 478,
								paint);
					}
				}
			} else {
				if (!(data[c][0].equals(EMPTY))) {
					if (data[c][0].substring(6, 7).equals("0")) {
						canvas.drawText(data[c][0].substring(7), xPosCal + 25,
								478, paint);
					} else {
						canvas.drawText(data[c][0].substring(6), xPosCal + 20,
								478, paint);
					}
				}
			}

			paint.setTextSize(16);
			if (weightType.equals("1")) {
				if (!(data[c][3].equals("0.0"))) {
					// Five-character values start 10 px left of the column and shorter ones 2 px,
					// so wider labels still fit the 40 px column.
					if (data[c][3].length() == 5) {
						canvas.drawText(data[c][3], xPosCal - 10, 498, paint);
					} else {
						canvas.drawText(data[c][3], xPosCal - 2, 498, paint);
					}
				}
			} else if (weightType.equals("2")) {
				if (!(data[c][4].equals("0.0"))) {
					if (data[c][4].length() == 5) {
						canvas.drawText(data[c][4], xPosCal - 10, 498, paint);
					} else {
						canvas.drawText(data[c][4], xPosCal - 2, 498, paint);
					}
				}
			} else {
				if (!(data[c][3].equals("0.0"))) {
					if (data[c][3].length() == 5) {
						canvas.drawText(data[c][3], xPosCal - 10, 498, paint);
					} else {
						canvas.drawText(data[c][3], xPosCal - 2, 498, paint);
					}
				}
				// The second value takes the next column; with the step at the end of the loop,
				// each row advances 80 px in this mode.
				xPosCal = xPosCal + 40;
				if (!(data[c][4].equals("0.0"))) {
					if (data[c][4].length() == 5) {
						canvas.drawText(data[c][4], xPosCal - 10, 498, paint);
					} else {
						canvas.drawText(data[c][4], xPosCal - 2, 498, paint);
					}
				}

			}

			xPosCal += 40;
		}

		// データを変形する
		double[] difData = new double[Graph2.maxWidth];
		// Modes "1" and "2" put row k in slot k; mode "0" puts column 3 in slot 2k and column 4 in
		// slot 2k+1. Blank cells become 0, which lineGraphRate treats as missing.
		int j = 0;

		for (int k = 0; k < data.length; k++) {
			if (weightType.equals("1")) {
				if (data[k][3].equals(EMPTY)) {
					difData[k] = 0;
				} else {
					difData[k] = Double.valueOf(data[k][3]);
				}
			} else if (weightType.equals("2")) {
				if (data[k][4].equals(EMPTY)) {
					difData[k] = 0;
				} else {
					difData[k] = Double.valueOf(data[k][4]);
				}
			} else {
				if (data[k][3].equals(EMPTY)) {
					difData[j] = 0;
				} else {
					difData[j] = Double.valueOf(data[k][3]);
				}
				j++;
				if (data[k][4].equals(EMPTY)) {
					difData[j] = 0;
				} else {
					difData[j] = Double.valueOf(data[k][4]);
				}
				j++;
			}

		}

		int[] varData = this.lineGraphRate(difData);

		// Fills the -99 gaps between dated readings, so a line can cross missing days.
		varData = makeConnectionData(varData, data);

		if (colorId.equals("1")) {
			paint.setColor(Color.RED);
		} else if (colorId.equals("2")) {
			paint.setColor(Color.rgb(255, 140, 0));
		} else if (colorId.equals("3")) {
			paint.setColor(Color.rgb(0, 100, 0));
		} else {
			paint.setColor(Color.BLUE);
		}
		paint.setStrokeWidth(3);

		// Slot xp sits at x = 20 + 40*xp; xSlot holds 2*xp+1, so 20*xSlot+40 is the next slot's x,
		// and xSlot2 trails one slot behind for the segment's left end; y is 460 - rate*5.
		int xSlot2 = 1;
		int ySlot;

		if (weightType.equals("0")) {
			ySlot = data.length * 2;
		} else {
			ySlot = data.length;
		}
		// There is one segment fewer than slots.
		ySlot = ySlot - 1;
		int xSlot = 1;

		// 折れ線と点を描く
		boolean allBlank = true;
		int x1 = 0;
		int y1 = 0;
		for (int xp = 0; xp < ySlot; xp++) {
			if (xp == 0) {

				if (varData[xp] != -99 && varData[xp + 1] != -99) {
					canvas.drawLine(20, 460 - varData[xp] * 5,
							20 * xSlot + 30 + 10, 460 - varData[xp + 1] * 5,
							paint);

					allBlank = false;
					// Interpolated slots keep difData 0, so only real readings get the red dot,
					// drawn at the segment's left end.
					if (difData[xp] != 0) {
						paint.setColor(Color.RED);
						paint.setStrokeWidth(10);

						canvas.drawPoint((20 * xSlot + 10) - 10,
								460 - varData[xp] * 5, paint);
						if (colorId.equals("1")) {
							paint.setColor(Color.RED);
						} else if (colorId.equals("2")) {
							paint.setColor(Color.rgb(255, 140, 0));
						} else if (colorId.equals("3")) {
							paint.setColor(Color.rgb(0, 100, 0));
						} else {
							paint.setColor(Color.BLUE);
						}
						paint.setStrokeWidth(3);

						// x1 and y1 remember the right end of the last segment drawn, so the dot
						// after the loop marks that final reading; x1 is offset 2 px.
						x1 = 20 * xSlot + 30 + 10 + 2;
						y1 = xp + 1;
					}
				}
				xSlot += 2;

			} else if (xp >= varData.length - 1) {

				// This branch only draws a dot for the slot because it has no successor in
				// varData.
				if (difData[xp] != 0) {
					paint.setColor(Color.RED);
					paint.setStrokeWidth(10);

					canvas.drawPoint((20 * xSlot + 10) - 10,
							460 - varData[xp] * 5, paint);
					if (colorId.equals("1")) {
						paint.setColor(Color.RED);
					} else if (colorId.equals("2")) {
						paint.setColor(Color.rgb(255, 140, 0));
					} else if (colorId.equals("3")) {
						paint.setColor(Color.rgb(0, 100, 0));
					} else {
						paint.setColor(Color.BLUE);
					}
					paint.setStrokeWidth(3);

					x1 = 20 * xSlot + 30 + 10 + 2;
				}

			} else {

				if (varData[xp] != -99 && varData[xp + 1] != -99) {
					canvas.drawLine(20 * xSlot2 + 30 + 10,
							460 - varData[xp] * 5, 20 * xSlot + 30 + 10,
							460 - varData[xp + 1] * 5, paint);

					allBlank = false;
					if (difData[xp] != 0) {
						paint.setColor(Color.RED);
						paint.setStrokeWidth(10);

						canvas.drawPoint((20 * xSlot + 10) - 10,
								460 - varData[xp] * 5, paint);
						if (colorId.equals("1")) {
							paint.setColor(Color.RED);
						} else if (colorId.equals("2")) {
							paint.setColor(Color.rgb(255, 140, 0));
						} else if (colorId.equals("3")) {
							paint.setColor(Color.rgb(0, 100, 0));
						} else {
							paint.setColor(Color.BLUE);
						}
						paint.setStrokeWidth(3);

					}
					x1 = 20 * xSlot + 30 + 10;
					x1 = x1 + 2;
					y1 = xp + 1;

				} else if (varData[xp] == 0) {
					canvas.drawLine(20 * xSlot2 + 30 + 10,
							460 - varData[xp] * 5, 20 * xSlot + 30 + 10,
							460 - varData[xp + 1] * 5, paint);

					allBlank = false;

					if (difData[xp] != 0) {
						paint.setColor(Color.RED);
						paint.setStrokeWidth(10);

						canvas.drawPoint((20 * xSlot + 10) - 10,
								460 - varData[xp] * 5, paint);
						if (colorId.equals("1")) {
							paint.setColor(Color.RED);
						} else if (colorId.equals("2")) {
							paint.setColor(Color.rgb(255, 140, 0));
						} else if (colorId.equals("3")) {
							paint.setColor(Color.rgb(0, 100, 0));
						} else {
							paint.setColor(Color.BLUE);
						}
						paint.setStrokeWidth(3);
					}

					x1 = 20 * xSlot + 30 + 10;
					x1 = x1 + 2;
					y1 = xp + 1;

				}
				xSlot2 += 2;
				xSlot += 2;
			}

		}

		paint.setStrokeWidth(10);
		paint.setColor(Color.RED);

		// 線が一本も描かれなかった場合は点の位置を求める
		if (allBlank) {

			// No segment was drawn, so the lone dot is placed directly. For PERIOD, a first dated
			// row with day 5 gives slot 4 (8 in mode "0") and x1 = 40*4 + 20 = 180, matching the
			// slot formula.
			if (type.equals("PERIOD")) {

				for (int c = 0; c < data.length; c++) {
					if (!(data[c][0].equals(EMPTY))) {

						y1 = Integer.valueOf(data[c][0].substring(6));
						y1 = y1 - 1;

						if (weightType.equals("0")) {
							y1 = (y1 * 2);
						}

						break;

					}
				}
				x1 = (20 * y1) * 2 + 10 + 10;
			} else {
				// y1 is still 0 here; if slot 0 is missing, the dot goes to slot 1 at x 60.
				if (varData[y1] == -99) {
					y1 = y1 + 1;
					x1 = 40 + 20;
				} else {
					x1 = 20;
				}
			}
		}

		// Keeps the dot's slot index inside varData.
		if (y1 < varData.length) {
			canvas.drawPoint(x1, 460 - varData[y1] * 5, paint);
		}

	}

	// データを線グラフのデータに変換する
	private int[] lineGraphRate(double[] data) {
		// Finds min and max over nonzero values; their spread picks 40 units per weight unit when
		// under 1.801 (SMALL), 20 when under 3.401 (MIDDLE), otherwise 10 (BIG). For readings 60.0
		// and 61.5, the spread is 1.5 (SMALL), min becomes 60.2 and tmpMin 60, so the base is
		// 59.7; 60.0 maps to 12 (y 400) and 61.5 to 72 (y 100).
		String rank = "SMALL";
		double min = 0;
		double max = 0;
		boolean first = true;

		int[] rate = new int[data.length];

		for (int k = 0; k < data.length; k++) {

			if (data[k] != 0) {
				if (first) {
					min = data[k];
					max = data[k];
					first = false;
				}
				if (data[k] < min) {
					min = data[k];
				}

				if (data[k] > max) {
					max = data[k];
				}
			}
		}

		double dif = max - min;
		if (dif >= 3.401) {
			rank = "BIG";
		}
		if (dif >= 1.801 && dif < 3.401) {
			rank = "MIDDLE";
		}

		if (rank.equals("SMALL")) {
			min += 0.2;
		} else if (rank.equals("MIDDLE")) {
			min += 0.5;
		} else {
			min += 0.5;
		}

		int tmpMin = (int) min;
		double checkDec = min - tmpMin;

		// In mode "0" the result is doubled in length; only the first data.length entries are set,
		// so the rest stay 0.
		if (weightType.equals("0")) {
			rate = new int[data.length * 2];
		}
		for (int l = 0; l < data.length; l++) {
			if (rank.equals("SMALL")) {
				if (checkDec < 0.499) {
					// Adding 0.005 before truncating absorbs floating-point error, so 0.3*40 gives
					// 12 rather than 11.
					rate[l] = (int) ((data[l] - (tmpMin - 0.3)) * 40 + 0.005);
				} else {
					rate[l] = (int) ((data[l] - (tmpMin + 0.2)) * 40 + 0.005);
				}
			} else if (rank.equals("MIDDLE")) {
				rate[l] = (int) ((data[l] - (tmpMin - 0.6)) * 20 + 0.005);
			} else {
				rate[l] = (int) ((data[l] - (tmpMin - 1.2)) * 10 + 0.005);
			}

			if (data[l] == 0) {
				// -99 marks a missing value; the constructor and makeConnectionData check for this
				// sentinel.
				rate[l] = -99;
			}
		}

		return rate;
	}

	// 値のある点の間を直線で補間する
	private int[] makeConnectionData(int[] varData, String[][] data) {

		// x1 and y1 are the last anchor's slot and value, and y1 of 0 means no anchor yet; stack
		// is the data row that owns the current slot.
		int x1 = 0;
		int y1 = 0;
		int stack = 0;
		boolean isFirst = true;

		for (int xConect = 0; xConect < varData.length
				&& stack < data.length; xConect++) {
			if (varData[xConect] != -99) {
				// A slot becomes an anchor only when its row has a date.
				if (!data[stack][0].equals(EMPTY)) {
					if (y1 != 0) {
						if (xConect != 0) {
							int over = varData[xConect] - y1;
							// The rounded step is added slot by slot. For anchors at slot 1 (20)
							// and slot 4 (35), the step is 15/3 = 5, so slots 2 and 3 become 25
							// and 30.
							int conect = (int) Math.round((double) over
									/ (xConect - x1));
							while (++x1 < xConect) {
								varData[x1] = varData[x1 - 1] + conect;
							}
							y1 = varData[xConect];
							x1 = xConect;
						}
					} else {
						y1 = varData[xConect];
						x1 = xConect;
					}

				}

			}

			// When weightType is "0", each data row owns two slots, so the row index moves on only
			// every second slot; otherwise a row owns one slot.
			if (weightType.equals("0")) {
				if (isFirst) {
					isFirst = false;
				} else {
					stack++;
					isFirst = true;
				}

			} else {
				stack++;
			}

		}

		return varData;
	}

	/**
	 * Returns the shared static bitmap, which is null if the last allocation failed.
	 */
	public Bitmap getGraph() {
		return bmp;
	}

}
