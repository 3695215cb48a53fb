/*
 * A mutable holder for one sensor record: raw bytes, an integer kind, and a nested Sample with
 * text and four nullable Float fields.
 */
package com.dordetia.utils;

//sensor数据类
class SensorData {
    //数据
    private byte[] data = null;
    //数据类型
    private int kind;
    /**
     * Created once per record. getSample returns this same object, so callers fill it in place.
     */
    private Sample sample = new Sample();

    public Sample getSample() {
        return sample;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    class Sample {
        private String text = null;
        /**
         * Boxed Float, so null can mean not set. setFirst autoboxes its primitive argument.
         */
        private Float first = null;
        private Float second = null;
        private Float third = null;
        private Float forth = null;

        public void setFirst(float first) {
            this.first = first;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }
}
