package cn.renlario.aonicardv.bean;

//接口返回结果实体类的基类
public class ResponseResultBean {
}
