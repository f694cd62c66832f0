package nl.valraro.wmtlive.data.repository;

import androidx.annotation.NonNull;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import com.google.gson.Gson;

import nl.valraro.wmtlive.model.AuthToken;
import nl.valraro.wmtlive.model.ServerInfo;
import nl.valraro.wmtlive.api.ServerInfoRepository;
import nl.valraro.wmtlive.api.PrefsStore;

/**
 * Repository for getting/setting ServerInfo parameters from for the preference storage.
 *
 */
public final class ServerInfoRepositoryImpl implements ServerInfoRepository {

    public static final Companion Companion = new Companion(null);

    private final Gson gson;

    private final PrefsStore storageRepository;

    public ServerInfoRepositoryImpl(@NonNull Gson gson, @NonNull PrefsStore storageRepository) {
        Intrinsics.checkParameterIsNotNull(gson, "gson");
        Intrinsics.checkParameterIsNotNull(storageRepository, "storageRepository");
        this.gson = gson;
        this.storageRepository = storageRepository;
    }

    @Override
    public ServerInfo getServerInfo() {
        // This key must match the one setServerInfo writes, or stored server info is never read back.
        final String jsonValue = PrefsStore.DefaultImpls.getString$default(storageRepository, "ServerInfoDataRepository.KEY_SERVER_INFO", null, 2, null);
        // check for existing config, and create default
        final ServerInfo serverInfo;
        // An empty stored value means no server info yet, and callers then get blank fields and false
        // instead of null.
        if (jsonValue.length() > 0) {
            // Malformed stored JSON makes Gson throw here; there is no fallback to the default.
            final Object fromJson = gson.fromJson(jsonValue, ServerInfo.class);
            Intrinsics.checkExpressionValueIsNotNull(fromJson, "gson.fromJson(json, ServerInfo::class.java)");
            serverInfo = (ServerInfo)fromJson;
        } else {
            serverInfo = new ServerInfo("", "", false, "", "", "");
        }
        return serverInfo;
    }

    @Override
    public void setAuthToken(@NonNull AuthToken authToken) {
        Intrinsics.checkParameterIsNotNull(authToken, "authToken");

        // The token is stored under its own key, separate from the server info.
        final String json = gson.toJson(authToken);
        Intrinsics.checkExpressionValueIsNotNull(json, "gson.toJson(authToken)");
        storageRepository.putString("ServerInfoDataRepository.KEY_AUTH_TOKEN", json);
    }

    @Override
    public void setServerInfo(@NonNull ServerInfo serverInfo) {
        Intrinsics.checkParameterIsNotNull(serverInfo, "serverInfo");

        final String json = gson.toJson(serverInfo);
        Intrinsics.checkExpressionValueIsNotNull(json, "gson.toJson(serverInfo)");
        storageRepository.putString("ServerInfoDataRepository.KEY_SERVER_INFO", json);
    }

    @NonNull
    @Override
    public AuthToken getAuthToken() {
        final String jsonValue = PrefsStore.DefaultImpls.getString$default(storageRepository, "ServerInfoDataRepository.KEY_AUTH_TOKEN", null, 2, null);
        // Unlike getServerInfo, a missing token is an error: an IllegalStateException is thrown
        // instead of returning a default.
        if (jsonValue.length() > 0) {
            final Object fromJson = gson.fromJson(jsonValue, AuthToken.class);
            Intrinsics.checkExpressionValueIsNotNull(fromJson, "gson.fromJson(json, AuthToken::class.java)");
            return (AuthToken)fromJson;
        } else {
            throw new IllegalStateException("State requested without account");
        }
    }

    @NonNull
    @Override
    public String getVideoUploadUrl() {
        // Each part reads and parses the token again. Example: url U, name cam1, token abc gives
        // U/resourcename=cam1/token=abc/. With no stored token this throws, as getAuthToken does.
        return getAuthToken().getWebDavUrl()
                + "/resourcename=" + getAuthToken().getWebDavResourceName()
                + "/token=" + getAuthToken().getWebDavAuthToken() + "/";
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
