/*
 * Builds a Retrofit instance backed by an OkHttp client that uses the system trust store, a small
 * connection pool and a 5-second connect timeout, and can route its sockets through a chosen
 * Android Network. ClientBuilder creates both builders in its constructor; addConverterFactory,
 * baseUrl and bindNetwork then adjust them, and build wraps the finished Retrofit. subscribe runs
 * an Rx request off the main thread and delivers its results on it.
 */
package cn.renlario.aonicardv.net;

import android.net.Network;
import android.text.TextUtils;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class RetrofitFactory {
    private Retrofit retrofit;

    private RetrofitFactory(Retrofit.Builder builder) {
        retrofit = builder.build();
    }

    /**
     * 处理订阅
     *
     * @param observable 可观察对象
     * @param subscriber 订阅者
     * @return 可撤销订阅
     */
    public Subscription subscribe(Observable observable, Subscriber subscriber) {
        // Subscribes on the io scheduler, delivers onNext, onError and onCompleted on the Android
        // main thread and unsubscribes on io; the returned Subscription cancels the request.
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .unsubscribeOn(Schedulers.io())
                .subscribe(subscriber);
    }

    /**
     * @return 由建造者生成的retrofit对象
     */
    public Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * 客户端建造者
     */
    public static class ClientBuilder {
        private Retrofit.Builder retrofitBuilder;
        /**
         * Kept after the first client is built so bindNetwork can rebuild the client with the same
         * pool, timeout and TLS settings.
         */
        private OkHttpClient.Builder clientBuilder;

        public ClientBuilder() {
            // Fields start null in a new instance, so this setup runs on every construction.
            if (retrofitBuilder == null) {
                // Keeps at most 5 idle connections, each closed after 8 idle seconds.
                ConnectionPool connectionPool = new ConnectionPool(5, 8, TimeUnit.SECONDS);
                clientBuilder = new OkHttpClient.Builder();

                clientBuilder.connectionPool(connectionPool)
                        .connectTimeout(5, TimeUnit.SECONDS);

                // The same trust manager goes to the SSL context and to OkHttp, which expects the
                // two to match.
                X509TrustManager trustManager = createTrustManager();
                clientBuilder.sslSocketFactory(createSocketFactory(trustManager), trustManager);
                clientBuilder.hostnameVerifier(createHostnameVerifier());

                // The client built here is replaced if bindNetwork is called later.
                retrofitBuilder = new Retrofit.Builder()
                        .client(clientBuilder.build())
                        .addCallAdapterFactory(RxJavaCallAdapterFactory.create());
            }
        }

        private SSLSocketFactory createSocketFactory(X509TrustManager trustManager) {
            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("SSL");
                // No key managers are given, so the client presents no certificate of its own; the
                // trust manager alone checks the server.
                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            return sslContext.getSocketFactory();
        }


        /**
         * 配置请求参数转换工厂
         *
         * @param factory 转换工厂
         * @return 客户端建造者
         */
        public ClientBuilder addConverterFactory(Converter.Factory factory) {
            // A null factory is skipped; Retrofit tries converter factories in the order they were
            // added.
            if (null != factory) {
                retrofitBuilder.addConverterFactory(factory);
            }
            return this;
        }

        /**
         * 配置请求根路径
         *
         * @param url 请求的URL地址。
         * @return 客户端建造者
         */
        public ClientBuilder baseUrl(String url) {
            // A null or empty URL is skipped, and Retrofit's build throws if no base URL was ever
            // set.
            if (!TextUtils.isEmpty(url)) {
                retrofitBuilder.baseUrl(url);
            }
            return this;
        }

        /**
         * 建造者的建造方法
         *
         * @return 工厂对象
         */
        public RetrofitFactory build() {
            return new RetrofitFactory(this.retrofitBuilder);
        }

        public HostnameVerifier createHostnameVerifier() {
            return HttpsURLConnection.getDefaultHostnameVerifier();
        }

        /**
         * 使用系统默认的证书信任管理器
         */
        public X509TrustManager createTrustManager() {
            try {
                // Initialising with a null KeyStore loads the platform's default CA certificates;
                // the first X509TrustManager found is returned, and if none is found or setup
                // fails an IllegalStateException is thrown.
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                for (TrustManager manager : factory.getTrustManagers()) {
                    if (manager instanceof X509TrustManager) {
                        return (X509TrustManager) manager;
                    }
                }
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }
            throw new IllegalStateException("No default X509TrustManager");
        }

        /**
         * A null network is ignored; otherwise each socket the client opens comes from
         * BoundSocketFactory, and the rebuilt client replaces the earlier one, so call this before
         * build.
         */
        public ClientBuilder bindNetwork(Network network) {
            if (network != null) {
                clientBuilder.socketFactory(new BoundSocketFactory(network));
                retrofitBuilder.client(clientBuilder.build());
            }
            return this;
        }
    }
}
