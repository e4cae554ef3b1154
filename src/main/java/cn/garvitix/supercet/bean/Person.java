/*
 * Person holds one account's details, such as name, password, phone, grade, region, product
 * version and session signature, and can be serialized. Its static methods hand login, existence
 * checks, registration and activation to PersonService and return that service's Result unchanged.
 * Login also unpacks the returned signature and stores a session key and a time in the shared
 * InfoApp fields. Later code that reads InfoApp.key or InfoApp.time therefore depends on a
 * successful Login having run first.
 */
package cn.garvitix.supercet.bean;

import cn.garvitix.supercet.InfoApp;
import cn.garvitix.supercet.utils.PersonService;
import cn.garvitix.wanxue.encryption.SessionKey;

import java.io.Serializable;

public class Person implements Serializable {
    private String username;
    private String password;
    private String phone;
    private String gradeID;
    private String regionID;
    private String produceVersion;
    private String sig;
    private Long _id;
    private String grade;
    private String region;
    /**
     * Transient, so it is not written during serialization; after Java deserialization it reads
     * false, because field initializers do not run for a Serializable class.
     */
    private transient boolean isOnline = true;


    public boolean getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public Long get_id() {
        return _id;
    }

    public void set_id(Long _id) {
        this._id = _id;
    }

    public String getProduceVersion() {
        return produceVersion;
    }

    public void setProduceVersion(String produceVersion) {
        this.produceVersion = produceVersion;
    }

    public String getSig() {
        return sig;
    }

    public void setSig(String sig) {
        this.sig = sig;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getGradeID() {
        return gradeID;
    }

    public void setGradeID(String gradeID) {
        this.gradeID = gradeID;
    }

    public String getRegionID() {
        return regionID;
    }

    public void setRegionID(String regionID) {
        this.regionID = regionID;
    }

    private static final long serialVersionUID = 5218980103246939460L;

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Person() {

    }

    /**
     * 登录接口
     *
     * @param p
     * @return
     * @throws Exception
     */
    public static Result<Person> Login(Person p, String imei) throws Exception {
        // Only the Result from PersonService is returned; the InfoApp update below is a side
        // effect that happens only when the result holds a Person.
        Result<Person> rst = PersonService.Login(p, imei);
        Person pp = rst.getInfo();
        if (null != pp) {
            String sig = pp.getSig();
            // The decrypted signature is split on a literal bar, escaped because split takes a
            // regular expression; for example, "abc|123" yields the parts "abc" and "123".
            String[] info = SessionKey.decrypt(sig).split("\\|");
            // With any other number of parts the InfoApp values are left as they were.
            if (info.length == 2) {
                // The second part must be numeric; otherwise parseLong throws
                // NumberFormatException, which leaves the method before InfoApp is changed.
                long time = Long.parseLong(info[1]);
                InfoApp.time = time;
                InfoApp.key = info[0];
            }
        }
        return rst;
    }

    /**
     * 判断用户是否存在接口
     *
     * @param username
     * @return
     * @throws Exception
     */
    public static Result<Person> userExist(String username) throws Exception {

        // Passes straight through to PersonService; this class adds nothing.
        return PersonService.userExist(username);
    }

    /**
     * 用户注册接口
     *
     * @param person
     * @param code
     * @return
     * @throws Exception
     */
    public static Result<String> register(Person person, String code)
            throws Exception {
        // The code goes with the person to the service, and its reply is returned as is.
        return PersonService.register(person, code);

    }

    /**
     * 用户激活接口
     *
     * @param code
     * @return
     * @throws Exception
     */
    public static Result<String> active(String code) throws Exception {
        return PersonService.active(code);
    }

    @Override
    public String toString() {
        return "Person [username=" + username + ", password=" + password
                + ", phone=" + phone + ", gradeID=" + gradeID + ", regionID="
                + regionID + ", produceVersion=" + produceVersion + ", sig="
                + sig + "]";
    }

}
