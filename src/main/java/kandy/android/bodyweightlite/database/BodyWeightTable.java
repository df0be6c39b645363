package kandy.android.bodyweightlite.database;

/**
 * Holds one row of the bodyweight table; the key is date plus seqno.
 */
public class BodyWeightTable {
    private String date;
    /**
     * Together with date, forms the primary key; the value-level bounds are not enforced here.
     */
    private int seqno;
    private double bodyheight;
    /**
     * A value of 0 marks a missing morning reading for findMoreDayAm.
     */
    private double weightam;
    /**
     * A value of 0 marks a missing evening reading for findMoreDayPm.
     */
    private double weightpm;
    private double fatpercentageAm;
    private double fatpercentagePm;
    /**
     * The comment column is declared not null, so a null here makes insert fail.
     */
    private String comment;
    /**
     * 測定日付を取得する。
     * @return date	測定日付
     */
    public String getDate() {
        return date;
    }
    /**
     * 測定日付を設定する。
     * @param date 測定日付
     */
    public void setDate(String date) {
        this.date = date;
    }
    /**
     * 測定回数を取得する。
     * @return seqno
     */
    public int getSeqno() {
        return seqno;
    }
    /**
     * 測定回数を設定する。
     * @param seqno 測定回数
     */
    public void setSeqno(int seqno) {
        this.seqno = seqno;
    }
    /**
     * 身長を取得する。
     * @return bodyheight 身長
     */
    public double getBodyHeight() {
        return bodyheight;
    }
    /**
     * 身長を設定する。
     * @param bodyheight 身長
     */
    public void setBodyHeight(double bodyheight) {
        this.bodyheight = bodyheight;
    }
    /**
     * 体重(AM)を取得する。
     * @return weightam  体重(AM)
     */
    public double getWeightAm() {
        return weightam;
    }
    /**
     * 体重(AM)を設定する。
     * @param weightam 体重(AM)
     */
    public void setWeightAm(double weightam) {
        this.weightam = weightam;
    }
    /**
     * 体重(PM)を取得する。
     * @return weightpm  体重(PM)
     */
    public double getWeightPm() {
        return weightpm;
    }
    /**
     * 体重(PM)を設定する。
     * @param weightpm 体重(PM)
     */
    public void setWeightPm(double weightpm) {
        this.weightpm = weightpm;
    }
    /**
     * 体脂肪率(AM)を取得する。
     * @return fatpercentageAm  体脂肪率(AM)
     */
    public double getFatPercentageAm() {
        return fatpercentageAm;
    }
    /**
     * 体脂肪率(AM)を設定する。
     * @param fatpercentageAm 体脂肪率(AM)
     */
    public void setFatPercentageAm(double fatpercentageAm) {
        this.fatpercentageAm = fatpercentageAm;
    }
    /**
     * 体脂肪率(PM)を取得する。
     * @return fatpercentagePm  体脂肪率(PM)
     */
    public double getFatPercentagePm() {
        return fatpercentagePm;
    }
    /**
     * 体脂肪率(PM)を設定する。
     * @param fatpercentagePm 体脂肪率(PM)
     */
    public void setFatPercentagePm(double fatpercentagePm) {
        this.fatpercentagePm = fatpercentagePm;
    }
    /**
     * コメントを取得する。
     * @return comment コメント
     */
    public String getComment() {
        return comment;
    }
    /**
     * コメントを設定する。
     * @param comment コメント
     */
    public void setComment(String comment) {
        this.comment = comment;
    }
}
