1;Acme;11;AC-100
2;Visiona;21;TV-200
3;Sonora;31;DVD-10