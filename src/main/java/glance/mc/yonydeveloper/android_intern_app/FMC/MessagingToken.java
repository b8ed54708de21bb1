/*
 * Holds a messaging token with its type and its creation and update times, all plain strings, set
 * through the constructor or setters and read back through getters.
 */
package glance.mc.yonydeveloper.android_intern_app.FMC;

public class MessagingToken {

    private String token;
    private String tokenType;
    private String create_time;
    private String update_time;

    /**
     * Takes the values in the order token, type, creation time, update time; nothing is checked or
     * parsed, so any string or null is stored as given.
     */
    public MessagingToken(String token , String tokenType , String create_time, String update_time){
        this.token = token;
        this.tokenType = tokenType;
        this.create_time = create_time;
        this.update_time = update_time;

    }

    public void setToken(String token){
        this.token = token;
    }

    public void setTokenType(String tokenType){
        this.tokenType = tokenType;
    }
    public void setCreateTime(String create_time){
        this.create_time = create_time;
    }

    public void setUpdate_time(String update_time){
        this.update_time = update_time;
    }

    public String getToken(){
        return token;
    }

    public String getTokenType(){
        return tokenType;
    }
    public String getCreateTime(){
        return create_time;
    }
    public String getUpdateTime(){
        return update_time;
    }
}
